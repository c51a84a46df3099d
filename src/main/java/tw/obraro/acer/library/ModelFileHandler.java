/*
 * Stores and reads text files under Android/data/<package> on external storage, adding a ".data"
 * suffix to each base name, and reads whole asset files as UTF-8 text. The constructor takes the
 * package name from the context, so a save and a load with the same base name point at the same
 * file. Most errors are logged or printed rather than thrown. loadFromExternalStorage declares
 * IOException only for the close calls in its finally block.
 */
package tw.obraro.acer.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class ModelFileHandler {

	/**
	 * Replaced in the constructor by the context's package name.
	 */
	private String myPackageName = "com.galdador.android.widget.weatherwidget";
	private String LOG = getClass().getName();

	private Context myContext;

	public ModelFileHandler(Context context) {
		myContext = context;
		myPackageName = myContext.getApplicationContext().getPackageName();

	}

	public void saveToExternalStorage(String strContent, String strFileName) {
		String strExternalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
		String strFilePath = strExternalStorageDirectory + "/Android/data/" + myPackageName;
		File folder = new File(strFilePath);
		try {
			if (!folder.exists()) {
				// mkdir creates only the last folder. If Android/data itself is missing it returns
				// false, and the write below then fails and is logged.
				folder.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = new File(strFilePath + "/" + strFileName + ".data");
		FileWriter fileWriter = null;
		try {
			// With append false, each save replaces the whole previous content of the file.
			fileWriter = new FileWriter(file, false);
			fileWriter.write(strContent);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			Log.d("waetherapp", "19:" + e.toString());
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public String loadFromExternalStorage(String strFileName) throws IOException{
		String strContent = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String strExternalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
		try {
			fileReader = new FileReader(strExternalStorageDirectory+"/Android/data/" + myPackageName + "/" + strFileName + ".data");
			bufferedReader = new BufferedReader(fileReader);
			String strTemp = bufferedReader.readLine();
			// readLine strips line terminators, so lines are joined with no separator: a file
			// holding "a\nb" loads as "ab".
			strContent = "";
			while (strTemp != null) {
				strContent += strTemp;
				strTemp = bufferedReader.readLine();
			}
			bufferedReader.close();
			fileReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}
		}
		// Null when the file could not be opened, because the exception comes before strContent is
		// set. An empty file gives "".
		return strContent;
	}

	public String loadFromAssets(String strFileName) {
		AssetManager am = myContext.getAssets();
		String strContent = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			int len = 0;
			is = am.open(strFileName);
			bos = new ByteArrayOutputStream();
			// The buffer is sized from available(), and the loop copies chunks into bos until read
			// reports no more bytes.
			byte[] data = new byte[is.available()];
			while ((len = is.read(data)) > 0)
				bos.write(data, 0, len);
			// The collected bytes are decoded as UTF-8 only after the whole asset has been read.
			strContent = new String(bos.toByteArray(), "UTF8");
			bos.close();
		} catch (IOException e) {
			Log.d("waetherapp", "21:" + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.d("waetherapp", e.toString());
				}
			}
		}
		return strContent;
	}

}
