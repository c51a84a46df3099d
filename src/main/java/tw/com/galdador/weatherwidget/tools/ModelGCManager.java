/*
 * One shared instance asks the JVM to collect garbage at most once per six-minute window, counted
 * from the last request it carried out.
 */
package tw.com.galdador.weatherwidget.tools;

import java.util.Date;

public class ModelGCManager
{
	private long _intLastGcTime = 0, _intThreadhold = 1000 * 60 * 6; //6分鐘
	
	private static final ModelGCManager _modelGcManager;
	
	static
    {
    	_modelGcManager = new ModelGCManager();
    }
	
	private ModelGCManager()
	{
	}
	
	public static ModelGCManager getInstance()
    {
        return _modelGcManager;
    }
	
	public void executeGc()
	{
		final Date date = new Date();
		// The last time starts at 0, so the first call passes; after a request at minute 0, a call
		// at minute 5 is skipped and one at minute 7 runs.
		if ( isOverThreadhold( date.getTime() ) )
		{
			_intLastGcTime = date.getTime();
			
			System.gc();
		}
	}
	
	private boolean isOverThreadhold( long intCurrentTime )
	{
		return ( ( intCurrentTime - _intLastGcTime ) > _intThreadhold );
	}
}
