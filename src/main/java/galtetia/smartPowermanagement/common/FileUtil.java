/*
 * Keeps a single string, a music file path, in pmapp_music_path_smart.txt under a "pmapp" folder
 * in external storage. saveMusicPath creates the folder and file if needed and then overwrites the
 * file with the string's bytes. loadMusicPath reads the file back, caches the result in the static
 * musicPath, and returns "" when the file is missing or unreadable.
 */
package galtetia.smartPowermanagement.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
    public static final String storagePath = Environment.getExternalStorageDirectory() + "/";
    public static final String appDirPath = storagePath + "pmapp/";
	static String musicPath = "";
	
	/**
	 * Returns null when dir is not a directory, for example if mkdirs failed. writeBytes then
	 * skips writing because f is null.
	 */
	private static File createFile(File dir,String fileNm) {
		File file = null;
        if (dir.isDirectory()) {
        	// The file is built from fileNm alone, so callers pass the full path rather than a
        	// name relative to dir.
        	file = new File(fileNm);
            boolean result = false;
            if (!file.exists()) {
            	Log.i("pmlog", "!file.exists");
                try {
                	result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }finally {
                	Log.i("pmlog", "파일생성 여부 = " + result);
				}
            }else {
            	Log.i("pmlog", "file.exists");
            }
        }
        return file;
	}

    // Read the textfile to a String 
    public static String loadMusicPath(){
    	musicPath = readTextFile(new File(appDirPath + "pmapp_music_path_smart.txt"));
    	return musicPath;
    } 
    
  //read text file
    private static String readTextFile(File f) {
    	String ret = "";
    	if(f != null) {
    		try {
    			if(f.exists()) {
			    	FileInputStream inputStream;
			    	
			    	inputStream = new FileInputStream(f);
			    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			    	String line;
			    	
			    	// Line breaks are dropped while reading, so the lines "a" and "b" come back as
			    	// "ab".
			    	while( (line = bufferedReader.readLine()) != null){
			    		ret += line;
			    	}
			    	
			    	inputStream.close();
			    	bufferedReader.close();
    			}
    		}catch(Exception e){
	    	}
    	}
        return ret;
    }

    public static void saveMusicPath(String filePath) {
    	File f = createFile(ensureDirectory(appDirPath),  appDirPath + "pmapp_music_path_smart.txt");
        Log.d("pmlog", "MIDEA_PATH ="+ FileUtil.storagePath);
        Log.d("pmlog", "FILE_NAME =pmapp_music_path_smart.txt");

    	// getBytes uses the platform default charset, which matches the default used by
    	// InputStreamReader when reading.
    	writeBytes(f, filePath.getBytes());
    }
    
    private static boolean writeBytes(File f, byte[] bs) {
        
        boolean ret = false;
        if(f != null && f.exists() && bs != null) {
        	FileOutputStream fos;
			try {
				// Opening without append truncates the file, so each save replaces the previous
				// path.
				fos = new FileOutputStream(f);
				
				try{
					fos.write(bs);
					fos.flush();
					fos.close();
					Log.i("pmlog", "파일 쓰기 완료.");
				} catch (IOException e) {
					e.printStackTrace();
					try { fos.close(); } catch (IOException e2) { }
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ret = true;
        }else {
        	Log.i("pmlog", "파일에 쓸 내용이 없습니다.");
        }

        return ret;
    }
    
    /**
     * 지정된 경로에 파일이 존재하는지 확인한다.
     * @param fileName 파일 경로
     * @return 존재 유무
     */
    public static boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
    }
    
    private static File ensureDirectory(String dirname) {
        File dir = new File(dirname);
        if (!dir.exists()) {
        	dir.mkdirs();
        	Log.i("pmlog", "!dir.exists");
        }else {
        	Log.i("pmlog", "dir.exists");
        }
        return dir;
    }
}
