/*
 * Holds one option name and its chosen value. Each is passed through JUtil.boundString with a 253
 * limit before being stored, and the no-arg constructor does the same with empty strings.
 */
package telvofen.ssl;

public class JOption
{
    protected int optionMax = 253;
    protected String option;

    protected int choiceMax = 253;
    protected String choice;

    public JOption()
    {
        setOption("");
        setChoice("");
    }

    public JOption( String o, String c )
    {
        setOption(o);
        setChoice(c);
    }

    public String getChoice()
    {
        return( choice );
    }

    public String getOption()
    {
        return( option );
    }

    public void setChoice( String c )
    {
        choice = JUtil.boundString( c, choiceMax );
    }

    public void setOption( String o )
    {
        option = JUtil.boundString( o, optionMax );
    }
}
