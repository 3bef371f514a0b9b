/*
 * Picks a writable storage root for the app's photo, video, voice and map-tile folders. It also
 * offers helpers to delete files, measure used space and build timestamped directories. The
 * constructor scans the storage volumes and, on success, stores the chosen root in a static field
 * shared by every instance, so later instances and the static path fields reflect the latest scan.
 * The deletion helpers share the flag field, which each call overwrites.
 */
package cn.com.ixvelor.popmanage.help;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SdcardInfo {
	private static String sdcardpath="";//保存所用到可用的存储卡类目录
	/**
	 * These defaults point at the primary external storage; createDir replaces them with paths
	 * under each volume it tries.
	 */
	public static String File_Cur=Environment.getExternalStorageDirectory().getPath()+"/citymanage/pic";//照片路径
	public static String File_Video=Environment.getExternalStorageDirectory().getPath()+"/citymanage/video";//视频路径
	public static String  File_Voice= Environment.getExternalStorageDirectory().getPath()+"/citymanage/voice";//语音路径
	public static String File_GiS=Environment.getExternalStorageDirectory().getPath()+"/Layer_Cache/Layers/viewGroup";//瓦片路径
	private File file;
	private boolean flag = false;// 是否删除成功

	public SdcardInfo() {
		createDir();
	}

	private void createDir() {
		// Lists the siblings of the primary external storage directory and takes the first one
		// with free space where all four folders exist or can be created.
		boolean parentExists = Environment.getExternalStorageDirectory().getParentFile()
				.exists();
		if (parentExists) {
			File storageParent = new File(Environment.getExternalStorageDirectory()
					.getParent());// 查询当前设备已经安装的所有内sd卡

			File[] storageDirs = storageParent.listFiles();
			if (storageDirs != null) {
				for (File file : storageDirs) {
					if (file.exists() && file.getFreeSpace() > 0) { // 是最要看它是否可用才是有意义的.
						// The static paths are reassigned before the folders are checked, so if no
						// volume succeeds they keep the paths of the last volume tried.
						File_Cur=file.getPath()+"/citymanage/pic";
						File_Video=file.getPath()+"/citymanage/video";
						File_Voice=file.getPath()+"/citymanage/voice";
						File_GiS=file.getPath()+"/Layer_Cache/Layers/viewGroup";
						boolean dirsReady = true;
						File picDir = new File(File_Cur);

						if (!picDir.exists()) {
							dirsReady = picDir.mkdirs();
						}
						File videoDir = new File(File_Video);
						if (!videoDir.exists()) {
							// mkdirs is called before the && so that every folder is attempted
							// even after an earlier one failed.
							dirsReady = videoDir.mkdirs() && dirsReady;
						}
						File voiceDir = new File(File_Voice);
						if (!voiceDir.exists()) {
							dirsReady = voiceDir.mkdirs() && dirsReady;
						}
						File gisDir = new File(File_GiS);
						if (!gisDir.exists()) {
							dirsReady = gisDir.mkdirs() && dirsReady;
						}

						if (dirsReady) {

							sdcardpath = file.getPath();
							break;
						}
					}
				}
			}

		}

	}

	public boolean DeleteFolder(String sPath) {
		flag = true;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {
			// A missing path counts as deleted and returns true.
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) {
				// 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else {
				// 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public boolean deleteFile(String sPath) {
		flag = false;
		file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Removes children depth-first and stops at the first failure, which leaves the remaining
		// entries and the directory itself in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;

		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	/**
	 * Although this is an instance method, it changes the static root seen by every instance.
	 */
	public void setSdcardpath(String sdcardpath) {
		SdcardInfo.sdcardpath = sdcardpath;
	}

	/**
	 * 存储卡已用空间达到80%及以上时返回true
	 * 
	 * @return
	 */
	public boolean Sdcardisfull() {
		// For example, 1000 blocks with 150 available gives 0.85, which counts as full.
		if (usedSpaceRatio() >= 0.80) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前可用的存储磁盘是否存在
	 * 
	 * @return
	 */
	public boolean isExistSDcard() {
		boolean rt = false;
		// Non-empty only once a constructor scan has found a usable volume or the setter has
		// stored a path.
		if (!sdcardpath.equals("")) {
			rt = true;
			Log.i("SDcardpath is@@@@@@@@", sdcardpath) ; 
		}
		return rt;
	}

	/**
	 * 当前SD卡已用空间的比例
	 * 
	 * @return
	 */
	private double usedSpaceRatio() {
		StatFs statfs = new StatFs(sdcardpath);
		// 获取SDCard上BLOCK总数
			long totalblocks = statfs.getBlockCount();
		// 获取可供程序使用的BLOCK数量
		long availableblocks = statfs.getAvailableBlocks();
		 // Used blocks divided by total blocks, giving a value from 0 to 1.
		 return (double) (totalblocks - availableblocks) / (double) (totalblocks);

	}

	public String createFileDir(String appname, String filetype) {

		String filedir = filename();
		// Produces sdcardpath/appname/filetype/timestamp; an empty string is returned when the
		// directory cannot be created.
		String dirPath = sdcardpath + File.separator + appname
				+ File.separator + filetype + File.separator + filedir;
		try {
			File dir = new File(dirPath);
			if (!dir.exists() && !dir.mkdirs()) {
				dirPath = "";
			}

		} catch (Exception e) {
			// 如果创建目录失败，这创建存放图片的目录为空
			dirPath = "";
		}
		return dirPath;

	}

	/**
	 * 根据系统时间生成图片文件名
	 * 
	 * @return
	 */
	public String filename() {
		Calendar c = Calendar.getInstance();// 日历类
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		Date date = c.getTime();
		// The name has fourteen digits down to the second, so two calls within the same second
		// give the same name.
		String systime = df.format(date);
		return systime;
	}

}
