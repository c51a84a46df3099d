/*
 * Appends a timestamped line of text to a named .txt file at the external storage root, but only
 * while the static debug flag is on.
 */
package tw.com.galdador.weatherapp.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class TestFileHandler
{
	/**
	 * Gates every write; while it is false the method returns without touching storage.
	 */
	private static boolean _isDebug = false;
	public static void saveToExternalStorage( String strContent, final String strFileName )
	{
		if( _isDebug )
		{
			FileWriter writer = null;

			final String strFilePath =
				Environment.getExternalStorageDirectory().getPath() + "/" + strFileName + ".txt";

			try
			{
				// Opens in append mode, so each call adds one line rather than replacing the file.
				writer = new FileWriter( new File( strFilePath ), true );
				writer.write(
							"[" + ( new Date() ).toString() + "] " + strContent + "\n" );
				writer.flush();
				writer.close();
			}
			catch ( final IOException e )
			{
				e.printStackTrace();
			}
			finally
			{
				if ( writer != null )
				{
					try
					{
						writer.close();
					}
					catch ( final IOException ioe )
					{
						ioe.printStackTrace();
					}
				}
			}
		}
	}
}
