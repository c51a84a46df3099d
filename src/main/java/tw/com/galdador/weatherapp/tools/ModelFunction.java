/*
 * Returns the fallback string whenever the target string is null, empty or only whitespace.
 */
package tw.com.galdador.weatherapp.tools;

public class ModelFunction 
{
	public static String getDefaultStringWhenEmptyNull( String strDefault, String strTarget )
	{
		if ( !(strTarget == null) && !(strTarget.trim().length() == 0) )
		{
			return strTarget;
		}
		else
		{
			return strDefault;
		}
	}
}
