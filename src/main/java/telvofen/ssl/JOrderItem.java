/*
 * Holds one order line: identifiers and text bounded through JUtil.boundString, unit price,
 * quantity, a delivery type code, and up to MAX_OPTIONS JOption entries. Both constructors route
 * every field through its setter and start with an empty option array. Options are added with
 * addOption, which fills the array in order and refuses more once it is full; getOptionCount then
 * bounds the indexes readers should pass to getOptions.
 */
package telvofen.ssl;

public class JOrderItem
{
    /**
     * Codes for esdtype; setESDType does not restrict the value to these.
     */
    public static final int      NONE = 0;
    public static final int  SOFTGOOD = 1;
    public static final int       KEY = 2;

    protected int itemidMax = 253;
    protected int descMax = 253;
    protected int softfileMax = 253;
    /**
     * Serial numbers get a tighter limit (79) than the other text fields (253).
     */
    protected int serialMax = 79;

    protected String itemid;              // item identifier
    protected String description;         // short description
    protected String softfile;            // name of electronic goods archive
    protected String serial;              // serial number(s)

    protected JOption[] options;        // initialize as JOption[10]
    protected double price;              // unit price
    protected int    quantity;           // quantity ordered
    protected int    itemnumber;         // order item number
    protected int    esdtype;
    public static final int MAX_OPTIONS = 10;
    /**
     * Number of filled leading slots in options, from 0 to MAX_OPTIONS.
     */
    protected int optioncount;

    /**
     * Leaves the item empty: number 0, price 0.00, quantity 0, type NONE, and bounded empty
     * strings.
     */
    public JOrderItem()
    {
        setItemNumber(0);
        setItemID( "" );
        setDescription( "" );
        setPrice( 0.00 );
        setQuantity( 0 );
        setSerial( "" );
        setESDType( NONE );
        setSoftFile( "" );
        optioncount = 0;
        options = new JOption[MAX_OPTIONS];
    }


    /**
     * Each argument goes through its setter, so the string limits apply here as well.
     */
    public JOrderItem(
                    int itemnumber0,
                    String itemid0,
                    String description0,
                    double price0,
                    int quantity0,
                    int esdtype0,
                    String softfile0,
                    String serial0
                    )
    {
        setItemNumber( itemnumber0 );
        setItemID( itemid0 );
        setDescription( description0 );
        setPrice( price0 );
        setQuantity( quantity0 );
        setESDType( esdtype0 );
        setSoftFile( softfile0 );
        setSerial( serial0 );
        optioncount=0;
        options= new JOption[MAX_OPTIONS];  // up to 10 options can be specified
    }

    /**
     * Puts jo in the next free slot and returns true. Once MAX_OPTIONS options are held, it
     * returns false and changes nothing; for example, the 11th call is refused. A null jo is
     * stored like any other value.
     */
    public boolean addOption( JOption jo )
    {
        if (optioncount<MAX_OPTIONS) {
            options[optioncount]=jo;
            optioncount++;
            return true;
        } else
            return false;
    }

    public String getDescription()
    {
        return description;
    }

    public int getESDType()
    {
        return esdtype;
    }

    public String getItemID()
    {
        return itemid;
    }

    public int getItemNumber()
    {
        return itemnumber;
    }

    public int getOptionCount()
    {
        return optioncount;
    }

    /**
     * Returns null for i between getOptionCount() and 9, and throws ArrayIndexOutOfBoundsException
     * for i below 0 or above 9.
     */
    public JOption getOptions( int i)
    {
        return options[i];
    }

    public double getPrice()
    {
        return price;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getSoftFile()
    {
        return softfile;
    }

    public void setDescription( String d )
    {
        description = JUtil.boundString( d, descMax );
    }

    /**
     * Any int is accepted, including codes other than NONE, SOFTGOOD and KEY.
     */
    public void setESDType( int a )
    {
        esdtype = a;
    }

    public void setItemID( String a)
    {
        itemid = JUtil.boundString( a, itemidMax );
    }

    public void setItemNumber( int a )
    {
        itemnumber = a;
    }

    /**
     * Price and quantity are stored as given, with no sign or range check.
     */
    public void setPrice( double a )
    {
        price = a;
    }

    public void setQuantity( int a )
    {
        quantity = a;
    }

    /**
     * Uses serialMax (79) as the bound.
     */
    public void setSerial( String a )
    {
        serial = JUtil.boundString( a, serialMax );
    }

    public void setSoftFile( String a )
    {
        softfile = JUtil.boundString( a, softfileMax );
    }
}
