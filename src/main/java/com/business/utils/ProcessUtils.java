/*
 * Lists running third-party processes with icon, label and memory use, and kills processes while
 * measuring the change in available memory. getInstance builds one shared instance whose
 * constructor snapshots the running processes into infos. getRunningAppProInfos and killAllPro
 * read that snapshot, which stays as taken until setInfos replaces it. Each kill method reads
 * available memory before and after and returns the difference in bytes. Only the Context given on
 * the first getInstance call is kept.
 */
package com.business.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.business.model.ProcessInfo;
import com.jaredrummler.android.processes.ProcessManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程管理工具
 */
public class ProcessUtils {
	private Context mContext;
	private ActivityManager activityManager;
	private PackageManager packageManager;
	private List<ActivityManager.RunningAppProcessInfo> infos;

	/**
	 * volatile lets the unsynchronized first check in getInstance see a fully built instance.
	 */
	private static volatile ProcessUtils utils;

	public static ProcessUtils getInstance(Context context){
		if(utils==null){
			synchronized(ProcessUtils.class){
				if(utils==null){
					utils=new ProcessUtils(context);
				}
			}
		}

		return utils;
	}

	public List<ActivityManager.RunningAppProcessInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<ActivityManager.RunningAppProcessInfo> infos) {
		this.infos = infos;
	}

	private ProcessUtils(Context context) {
		mContext = context;
		activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = context.getPackageManager();
		//获取进程信息
		infos= ProcessManager.getRunningAppProcessInfo(context);
	}	
	
	/**
	 * 获取运行中应用的信息（包括应用名，包名，大小，图标等属性）
	 * @param context
	 * @return
	 */
	public List<ProcessInfo> getRunningAppProInfos(Context context){
		List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
		// An entry yields a ProcessInfo only if its process name is an installed package, it is
		// neither a system app nor this app, and its Dalvik private dirty memory is non-zero.
		for (int i = 0; i < infos.size(); i++) {


			try {
				/**===================获取信息=======================*/
				int[] pid=new int[]{infos.get(i).pid};//进程ID

				int uid = infos.get(i).uid;//进程的uid
				//进程名，默认是包名或者由<manifest>元素的"process"属性指定
				String processName=infos.get(i).processName;
				ProcessInfo processInfo=new ProcessInfo(pid[0], processName, uid);
				// The process name is looked up as a package name, so a name like "com.foo:push"
				// that matches no package throws NameNotFoundException and the entry is skipped.
				ApplicationInfo appInfo = packageManager.getApplicationInfo(infos.get(i).processName, 0);
				//过滤掉系统进程和本应用
				if ((appInfo.flags& ApplicationInfo.FLAG_SYSTEM)==0 && appInfo.uid != context.getApplicationInfo().uid){
					//取值范围IMPORTANCE_FOREGROUND(100) ~IMPORTANCE_EMPTY(500)
					//取值越小进程越重要
					Log.d("进程重要程度",infos.get(i).importance+"");
					//这里使用的是getProcessMemoryInfo，获取单个进程的内存信息
					android.os.Debug.MemoryInfo[] memInfo=activityManager.getProcessMemoryInfo(pid);
					//进程在Dalvik中私有的脏页内存
					long proMemory=memInfo[0].dalvikPrivateDirty;


					/**===================获取信息=======================*/

					/**===================转换信息=======================*/
					String size = Format.changeByteFormat(proMemory);
					Drawable icon=appInfo.loadIcon(packageManager);
					String name=appInfo.loadLabel(packageManager).toString();
					processInfo.setpIcon(icon);
					processInfo.setAppName(name);
					processInfo.setpSize(size);

					/**===================转换信息=======================*/
					if(proMemory!=0){
						processInfos.add(processInfo);
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return processInfos;
	}
	   
		/**获得系统可用内存**/  
		public String getUsableMemory(){
			return Format.changeByteFormat(getMemory());
		}

		/**获得系统可用内存**/
		private long getMemory(){
			ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			return memoryInfo.availMem;
		}

	    /**清理某一进程**/  
		public long killPro(String processName,Context context) {
			// Returns availMem after minus before, e.g. 800,000,000 then 850,000,000 bytes gives
			// 50,000,000; it can be zero or negative, since availMem is system-wide.
			long beforeMem=getMemory();
			try {
				String packageName;
				// Strips a process suffix: "com.foo:push" becomes "com.foo", and a name without
				// ":" is used whole.
				if(processName.indexOf(":")==-1){
					packageName=processName;
				}else{
					packageName=processName.split(":")[0];
				}
				
				// isProcessExisting rebuilds the whole filtered list from infos, so a process
				// dropped by those filters gets no killBackgroundProcesses call.
				if(isProcessExisting(packageName,context)){
					activityManager.killBackgroundProcesses(packageName);
				}
				// forceStopPackage is tried whether or not the existence check passed; any
				// failure, refused reflection included, is only printed and the memory difference
				// is still returned.
				Method method = activityManager.getClass().getDeclaredMethod(
						"forceStopPackage", String.class);
				method.setAccessible(true);
				method.invoke(activityManager, packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			long overMem=getMemory();
			//返回释放的内存
			return overMem-beforeMem;
		}


	/**
	 * 清理全部进程
	 * @return
	 */
    public long killAllPro(Context context){
		long beforeMem=getMemory();
		// Walks the snapshot from construction or setInfos rather than a fresh list, killing every
		// package sharing each kept process and skipping entries whose pkgList is null.
		for (ActivityManager.RunningAppProcessInfo info : getInfos()) {

			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(info.processName, 0);
				//过滤掉系统进程和本应用
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && appInfo.uid != context.getApplicationInfo().uid) {
					Log.d("进程重要程度",info.importance+"");
					if(info.pkgList !=null){
						for(String pkgName:info.pkgList){
							Log.d("pkgList:", pkgName);
							activityManager.killBackgroundProcesses(pkgName);
						}
					}


				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		long overMem=getMemory();
		//返回释放的内存
		return overMem-beforeMem;
    }
	    
	    //******************Root才能使用**********************//
	    /**清理某一进程**/  
		public long killProcess( int pid) {
			long beforeMem=getMemory();
			try{
				// Needs a working su; if launching or writing to it fails, the IOException is
				// printed and the memory difference is still returned.
				Process sh= Runtime.getRuntime().exec("su"); 
					//添加root权限获取 
				DataOutputStream os = new DataOutputStream(sh.getOutputStream()); 
				//直接调用系统的"kill"命令来杀死目标进程,因为发送信号需要root权限  
				String Command="kill -9 "+pid+"\n"; // "\n" 换行非常重要，否则Command不执行。
					os.writeBytes(Command); 
				os.writeBytes("exit\n"); // 结束su，waitFor才能返回
				os.flush(); 

				try { 
					sh.waitFor(); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				} 
				os.close(); 
			}catch(IOException e){ 
				e.printStackTrace(); 
			} 
			long overMem=getMemory();
		//返回释放的内存
		return overMem-beforeMem;
	    }
	    
	    /**
		 * 判断进程是否存在
		 * @param packageName
		 * @return
		 */
		private boolean isProcessExisting(String packageName,Context context){
			// Returns true at the first ProcessInfo whose package list holds packageName,
			// otherwise false; each call redoes the memory query for every process in infos.
			boolean isProExist=false;
			List<ProcessInfo> processInfoList=getRunningAppProInfos(context);
			for(ProcessInfo pi:processInfoList){
				String[] pkgnameList=pi.getPkgnameList();
				for(String pkgname:pkgnameList){
					if(pkgname.equals(packageName)){
						return true;
					};
				}
			}
			return isProExist;
		}

}
