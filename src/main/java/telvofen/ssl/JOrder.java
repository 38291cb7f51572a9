/*
 * Holds one order: billing and shipping addresses, contact fields, card-handling indicators, money
 * amounts and a list of line items. Each String setter stores the result of JUtil.boundString for
 * its input and that field's *Max limit, and both constructors go through those setters, so a
 * value set at construction is bounded the same way as one set later. Money fields are plain
 * doubles kept exactly as given. Line items are appended with addItems into a Vector whose size is
 * mirrored by itemcount, and read back by index with getItems.
 */
package telvofen.ssl;

import java.util.Vector;

public class JOrder

{
        // CVM/Signature Indicator
        public static final String CVM_NOT_PROVIDED ="0";
        public static final String CVM_PROVIDED     ="1";
        public static final String CVM_ILLEGIBLE    ="2";
        public static final String CVM_NO_IMPRINT   ="9";
        public static final String CVM_NOT_PRESENT  =" "; // (blank)

        // ECI Transaction Indicator
        public static final String ECI_TRANSACTION     ="0";
        public static final String MOTO_TRANSACTION    ="1";
        public static final String RETAIL_TRANSACTION  ="2";

        // Transaction Identifier or Recurring Payment Flag
        public static final String NON_RECURRING_TRANSACTION   ="0";
        public static final String RECURRING_TRANSACTION       ="1";

        // Transaction Type
        public static final String TTYPE_UNSPECIFIED ="0";
        public static final String TTYPE_STANDALONE  ="1";
        public static final String TTYPE_POS         ="2";
        public static final String TTYPE_UNATTENDED  ="3";
	
    /**
     * Per-field length limits passed to JUtil.boundString. They are instance field initializers,
     * so they are already set when either constructor body calls the setters.
     */
    protected int oidMax = 100;
    protected int useridMax = 253;
    protected int bnameMax = 253;
    protected int bcompanyMax = 253;
    protected int baddr1Max = 253;
    protected int baddr2Max = 253;
    protected int bcityMax = 253;
    protected int bstateMax = 253;
    protected int bzipMax = 253;
    /**
     * Country fields get a limit of 4, far tighter than the 253 used by most text fields.
     */
    protected int bcountryMax = 4;
    protected int snameMax = 253;
    protected int saddr1Max = 253;
    protected int saddr2Max = 253;
    protected int scityMax = 253;
    protected int sstateMax = 253;
    protected int szipMax = 253;
    protected int scountryMax = 4;
    protected int phoneMax = 253;
    protected int faxMax = 253;
    protected int referMax = 253;
    protected int commentsMax = 253;
    protected int shiptypeMax = 49;
    protected int cvmindicatorMax = 2;
    protected int cvmvalueMax = 5;
    protected int motoFlagMax = 2;
    protected int recurringFlagMax = 2;
    /**
     * Limit for the track string, used by setTrack.
     */
    protected int trackMax =107;
    protected int terminalTypeMax = 2;

    protected String oid;
    protected String userid;
    protected String bname;
    protected String bcompany;
    protected String baddr1;
    protected String baddr2;
    protected String bcity;
    protected String bstate;
    protected String bzip;
    protected String bcountry;
    protected String sname;
    protected String saddr1;
    protected String saddr2;
    protected String scity;
    protected String sstate;
    protected String szip;
    protected String scountry;
    protected String phone;
    protected String fax;
    protected String refer;
    protected String comments;
    protected String shiptype;	
        protected String cvmindicator;         // see CVM_ constants
        protected String cvmvalue;
        protected String motoFlag;             // see MOTO_TRANSACTION
        protected String recurringFlag;
        protected String track;
        protected String terminalType;         // see TTYPE_ constants

    /**
     * Zero unless setTDate is called; the full constructor never touches it, and the no-arg one
     * sets it to 0 explicitly.
     */
    protected int tdate=0;

    /**
     * Money amounts are plain doubles with no rounding or range check.
     */
    protected double total;
    protected double shipping;
    protected double tax;
    protected double subtotal;
    protected double vattax;

    /**
     * Kept equal to items.size() by addItems; nothing else changes either one after construction.
     */
    protected int itemcount;
    /**
     * Raw Vector holding JOrderItem objects, cast back in getItems.
     */
    protected Vector items;

    /**
     * Builds a fully populated order with no items and tdate 0. Each string argument goes through
     * its bounding setter.
     */
    public JOrder( String oid,
                        String userid,
                        String bname,
                        String bcompany,
                        String baddr1,
                        String baddr2,
                        String bcity,
                        String bstate,
                        String bzip,
                        String bcountry,
                        String sname,
                        String saddr1,
                        String saddr2,
                        String scity,
                        String sstate,
                        String szip,
                        String scountry,
                        String phone,
                        String fax,
                        String refer,
                        double total,
                        double shipping,
                        double tax,
                        double subtotal,
                        double vattax,
                        String comments,
                        String shiptype,
			String cvmindicator,
			String cvmvalue,
			String motoFlag,
			String recurringFlag,
			String track,
			String terminalType
                    )
    {
        setShiptype(  shiptype );
        setOid(  oid );
        setUserid(userid);
        setBname(bname);
        setBcompany(bcompany);
        setBaddr1(baddr1);
        setBaddr2(baddr2);
        setBcity(bcity);
        setBstate(bstate);
        setBzip(bzip);
        setBcountry(bcountry);
        setSname(sname);
        setSaddr1(saddr1);
        setSaddr2(saddr2);
        setScity(scity);
        setSstate(sstate);
        setSzip(szip);
        setScountry(scountry);
        setPhone(phone);
        setFax(fax);
        setRefer(refer);
        // total has no setter or getter in this class, so it is assigned directly here; the no-arg
        // constructor leaves it at 0.0.
        this.total = total;
        setShipping(shipping);
                    setTax(tax);
                    setSubtotal(subtotal);
                    setVattax(vattax);
                    setComments(comments);
				    setCVMIndicator(cvmindicator);
				    setCVMValue(cvmvalue);
				    setMotoFlag(motoFlag);
				    setRecurringFlag(recurringFlag);
				    setTrack(track);
				    setTerminalType(terminalType);

        // Starts the item list empty, so addItems is the only way to add lines.
        itemcount=0;
        items = new Vector();
    }

    /**
     * Builds an empty order whose string fields hold JUtil.boundString's result for "", whose
     * amounts are 0.00, and whose terminal type is TTYPE_POS rather than an empty string.
     */
    public JOrder()
    {
          setOid("");
          setUserid("");
          setBname("");
          setBcompany("");
          setBaddr1("");
          setBaddr2("");
          setBcity("");
          setBstate("");
          setBzip("");
          setShiptype("");
          setBcountry("");
          setSname("");
          setSaddr1("");
          setSaddr2("");
          setScity("");
          setSstate("");
          setSzip("");
          setScountry("");
          setPhone("");
          setFax("");
          setRefer("");
          setComments("");
          setShipping(0.00);
          setTax(0.00);
          setSubtotal(0.00);
          setVattax(0.00);
		  setCVMIndicator("");
		  setCVMValue("");
		  setMotoFlag("");
		  setRecurringFlag("");
		  setTrack("");
		  // Unlike the other indicators, the terminal type defaults to a real code.
		  setTerminalType(TTYPE_POS);
		  setTDate(0);

          itemcount=0;
          items = new Vector();
    }


    /**
     * Appends without any limit or null check and always returns true. It bumps itemcount in step
     * with the Vector so that getItemcount stays a valid bound for getItems.
     */
    public boolean addItems( JOrderItem oi )
    {
        items.addElement( oi );
        itemcount++;
        return true;
    }

    public String getBaddr1()
    {
        return baddr1;
    }

    public String getBaddr2()
    {
        return baddr2;
    }

    public String getBcity()
    {
        return bcity;
    }

    public String getBcompany()
    {
        return bcompany;
    }

    public String getBcountry()
    {
        return bcountry;
    }

    public String getBname()
    {
        return bname;
    }

    public String getBstate()
    {
        return bstate;
    }

    public String getBzip()
    {
        return bzip;
    }

    public String getCVMIndicator() 
	{
		return cvmindicator;
	}

	public String getCVMValue() 
	{
		return cvmvalue;
	}

    public String getComments()
    {
        return comments;
    }

    public String getFax()
    {
        return fax;
    }

    /**
     * Equal to the number of addItems calls, so the valid indexes for getItems are 0 to this value
     * minus 1.
     */
    public int getItemcount()
    {
        return itemcount;
    }

    /**
     * Indexes in insertion order; an index outside 0..getItemcount()-1 makes Vector.elementAt
     * throw ArrayIndexOutOfBoundsException.
     */
    public JOrderItem getItems(int i)
    {
        return (JOrderItem)items.elementAt(i);
    }

    public String getOid()
    {
        return oid;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getRefer()
    {
        return refer;
    }

    public String getSaddr1()
    {
        return saddr1;
    }

    public String getSaddr2()
    {
        return saddr2;
    }

    public String getScity()
    {
        return scity;
    }

    public String getScountry()
    {
        return scountry;
    }

    public double getShipping()
    {
        return shipping;
    }

    public String getShiptype()
    {
        return shiptype;
    }

    public String getSname()
    {
        return sname;
    }

    public String getSstate()
    {
        return sstate;
    }

    public double getSubtotal()
    {
        return subtotal;
    }

    public String getSzip()
    {
        return szip;
    }

    public double getTax()
    {
        return tax;
    }

    public String getUserid()
    {
        return userid;
    }

    public double getVattax()
    {
        return vattax;
    }

    public void setBaddr1( String a )
    {
        // Stores the bounded value, not the argument itself, so getBaddr1 may return something
        // different from what was passed.
        baddr1 = JUtil.boundString( a, baddr1Max );
    }

    public void setBaddr2( String a )
    {
        baddr2 = JUtil.boundString( a, baddr2Max );
    }

    public void setBcity( String a )
    {
        bcity = JUtil.boundString( a, bcityMax );
    }

    public void setBcompany( String a )
    {
        bcompany = JUtil.boundString( a, bcompanyMax );
    }

    /**
     * Uses the 4-character country limit, so a longer value is cut back by JUtil.boundString to
     * whatever it returns for that limit.
     */
    public void setBcountry( String a )
    {
        bcountry = JUtil.boundString( a, bcountryMax );
    }

    public void setBname( String a )
    {
        bname = JUtil.boundString( a, bnameMax );
    }

    public void setBstate( String a )
    {
        bstate = JUtil.boundString( a, bstateMax );
    }

    public void setBzip( String a )
    {
        bzip = JUtil.boundString( a, bzipMax );
    }


    /**
     * Bounded to cvmindicatorMax (2), wide enough for any CVM_ constant.
     */
    public void setCVMIndicator( String a) 
	{
		cvmindicator = JUtil.boundString( a, cvmindicatorMax );
	}

	public void setCVMValue( String a) 
	{
		cvmvalue = JUtil.boundString( a, cvmvalueMax );
	}

    public void setComments( String a )
    {
        comments = JUtil.boundString( a, commentsMax );
    }

    public void setFax( String a )
    {
        fax = JUtil.boundString( a, faxMax );
    }

    /**
     * Uses oidMax (100), the only identifier limit below 253 in this class.
     */
    public void setOid( String a )
    {
        oid = JUtil.boundString( a, oidMax );
    }

    public void setPhone( String a )
    {
        phone = JUtil.boundString( a, phoneMax );
    }

    public void setRefer( String a )
    {
        refer = JUtil.boundString( a, referMax );
    }

    public void setSaddr1( String a )
    {
        saddr1 = JUtil.boundString( a, saddr1Max );
    }

    public void setSaddr2( String a )
    {
        saddr2 = JUtil.boundString( a, saddr2Max );
    }

    public void setScity( String a )
    {
        scity = JUtil.boundString( a, scityMax );
    }

    public void setScountry( String a )
    {
        scountry = JUtil.boundString( a, scountryMax );
    }

    /**
     * Stored as given; nothing here checks it against subtotal, tax or total.
     */
    public void setShipping( double a )
    {
        shipping = a;
    }

    public void setShiptype( String a )
    {
        shiptype = JUtil.boundString( a, shiptypeMax );
    }

    public void setSname( String a )
    {
        sname = JUtil.boundString( a, snameMax );
    }

    public void setSstate( String a )
    {
        sstate = JUtil.boundString( a, sstateMax );
    }

    public void setSubtotal( double a )
    {
        subtotal = a;
    }

    public void setSzip( String a )
    {
        szip = JUtil.boundString( a, szipMax );
    }

    public void setTax( double a )
    {
        tax = a;
    }

    public void setUserid( String a )
    {
        userid = JUtil.boundString( a, useridMax );
    }

    public void setVattax( double a )
    {
        vattax = a;
    }

	/**
	 * Stores any int, with no format check.
	 */
	public void setTDate( int a)
	{
		tdate = a;
	}

	public int getTDate()
	{
		return tdate;
	}

	/**
	 * Bounded to motoFlagMax (2); the ECI, MOTO and RETAIL constants are single characters.
	 */
	public void setMotoFlag( String m )
	{
		motoFlag = JUtil.boundString( m, motoFlagMax );
	}

	public String getMotoFlag()
	{
		return motoFlag;
	}

	public void setRecurringFlag( String r )
	{
		recurringFlag = JUtil.boundString( r, recurringFlagMax );
	}

	public String getRecurringFlag()
	{
		return recurringFlag;
	}

	public String getTerminalType() 
	{
		return terminalType;
	}

	/**
	 * Bounded to terminalTypeMax (2), which fits each TTYPE_ constant.
	 */
	public void setTerminalType(String a) 
	{
		terminalType = JUtil.boundString(a, terminalTypeMax);
	}

	public String getTrack() 
	{
		return track;
	}

	/**
	 * Bounded to trackMax (107).
	 */
	public void setTrack(String t) 
	{
		track = JUtil.boundString( t, trackMax );
	}

}
