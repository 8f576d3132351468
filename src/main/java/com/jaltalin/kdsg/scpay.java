/*
 * Static bridge between native game code and the Android activity held in kdsg.instance, covering
 * the offline dialog, wake lock, clipboard, launch video, currency tables, user-center menu and
 * Google Play purchase verification. Native code calls these methods, and they reach the activity,
 * resource strings and files under the path from scResourcesPath. The static fields are state
 * shared across calls. dialog is shared by both offline-prompt methods, and wakeLock is held
 * between setScreenUnlock calls. The purchase flow runs on background threads: scEnterGame starts
 * a check, and googleWalletPaySuccess posts each purchase to the callback server, consumes it on
 * HTTP 200 and then asks for the next check.
 */
package com.jaltalin.kdsg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dratatia.scnj.sg.R;
import com.dratatia.scnj.sg.kdsg;
import com.jaltalin.kdsg.googleWallet.Purchase;
import com.jaltalin.kdsg.tgjgdl.C;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class scpay{
	
	
	public static int SDK_KDTAIGUO_OTHACC = 103;
	/**
	 * Background thread slot; nothing shown here assigns it.
	 */
	private static Thread thread = null; //线程
	/**
	 * Set only by scSetExpandData.
	 */
	private static String szData; //联运渠道
	/**
	 * Non-null only while setScreenUnlock holds the screen on; it is reset to null on release so
	 * the next lock request builds a new one.
	 */
	private static PowerManager.WakeLock wakeLock = null; //屏幕锁 
	
	public static String loginUID = "";
	public static boolean isLoginEnable = false; //登录是否可用
	public static boolean isEnterGame = false; //用户是否已经进入游戏
	public static int GameAccountID = 0;
	public static String signatureGoogle = ""; //谷歌钱包返回的签名
	/**
	 * Base URL that googleWalletPaySuccess prefixes to the callback path, which begins with "/",
	 * so the base must not end with a slash.
	 */
	public static String googleWalletCallbackServer = "http://203.0.113.10"; //充值回调服务器
	
	/**
	 * Prefix printed before every printf message.
	 */
	public static  String TAG = "TG-----------------------------------";
	/**
	 * Offline prompt shared by offlinePramptDialog and setOfflinePromptMSG; it keeps pointing at
	 * the last dialog even after it is dismissed.
	 */
	public static Dialog dialog = null;
	
	//设置平台标识
	public static void scSetExpandData(String strExpand)
	{
		szData = strExpand;
	}
	
	//引到保持初始化处理
	public static void scPayInit() {
		
	}
	
	//判断是否是移动
	public static int isMobile() {
		return 0;
	}

	
	//系统返回键处理
	public static void killProcess() {
		// The activity is finished first, then the whole process is killed by its own pid, so
		// nothing after this line runs.
		kdsg.instance.finish();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String scIsLogin(){
		// The three leading zeros are fixed fields; only the platform type after them varies.
		return "0 0 0 "+scCmwap.getAppPlatformType();
	}
	
	//掉线提示框 Invalid Session
	public static void offlinePramptDialog(){
		// Skipping when a prompt is already visible stops repeated disconnect events from stacking
		// dialogs; a dismissed dialog fails isShowing, so a fresh one is built.
		if (dialog==null || !dialog.isShowing()){
			int flag=scOfflinePrompt();
			AlertDialog.Builder builder = new AlertDialog.Builder(kdsg.instance);
			// Native scOfflinePrompt picks the wording: 1 selects the offlinemsg_1/2 pair, and any
			// other value selects offlinemsg_3 with the generic title.
			if (flag==1){
				builder.setTitle(kdsg.instance.getString(R.string.kdsg_offlinemsg_1));
				builder.setMessage(kdsg.instance.getString(R.string.kdsg_offlinemsg_2));
			}else{
				builder.setMessage(kdsg.instance.getString(R.string.kdsg_offlinemsg_3));
				builder.setTitle(kdsg.instance.getString(R.string.kdsg_msgTitle_1));
			}
			builder.setPositiveButton(kdsg.instance.getString(R.string.kdsg_exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
					    //退出游戏
					    scpay.adExitGame();
					}
			});
			// Restart only dismisses the dialog; the reconnect itself is left to whatever the game
			// does next.
			builder.setNegativeButton(kdsg.instance.getString(R.string.kdsg_reStart), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    //重新登录
						dialog.dismiss();
					}
			});
			dialog=builder.show();		
		}
	}
	
	public static void setOfflinePromptMSG(final String msg)
	{
		//用新的提示内容替换已有的掉线对话框
		if(dialog==null||dialog.isShowing())
		{
			kdsg.instance.runOnUiThread(new Runnable() { 
				public void run() 
				{ 
					if(dialog!=null)
					{
						// The old dialog is dismissed before the new one is built, so only one
						// prompt is on screen, and the field then points at the replacement.
						dialog.dismiss();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(kdsg.instance);					
						builder.setMessage(msg);
						builder.setTitle(kdsg.instance.getString(R.string.kdsg_offlinemsg_1));
						builder.setPositiveButton(kdsg.instance.getString(R.string.kdsg_exit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
						    //退出游戏
						    scpay.adExitGame();
						}
						});
						builder.setNegativeButton(kdsg.instance.getString(R.string.kdsg_reStart), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							    //重新登录
								dialog.dismiss();
							}
						});
						dialog=builder.show();	
					}
				}
			});
		}
	}
	
	//统计平台接入
	public static void statisticalInterface(String label,int type){
		// The arguments are passed on in swapped order, type first and label second.
		YouMengStatistical.YouMeng_eventStat(type,label);
	}
	
	//游戏设置锁屏
	public static void setScreenUnlock(int lockScreen){
		// 0 releases the lock; any other value requests one.
		if (lockScreen==0){//解锁屏幕
			if (wakeLock != null && wakeLock.isHeld()){
				wakeLock.release();
				wakeLock = null;
			}
		}else{//锁定屏幕
			// The null check makes repeated lock requests acquire only once, so a single release
			// in the 0 branch balances them.
			if (wakeLock == null){
				PowerManager pm = (PowerManager) kdsg.instance
							.getSystemService(Context.POWER_SERVICE);
				// A dim screen wake lock keeps the display on at reduced brightness while the game
				// runs, tagged with the activity's class name.
				wakeLock = pm.newWakeLock(
								PowerManager.SCREEN_DIM_WAKE_LOCK,
								kdsg.instance.getClass().getCanonicalName());// 保持屏幕常亮
				wakeLock.acquire();
			}
		}
	}

	//播放视频的调用皆口	
	public static void ScPlayVideo()
	{
		// Both 1 (play once) and 2 (loop) start the video activity.
		if(isPlayVideo()>0)
		{
			Intent intent =new Intent();
			intent.setClass(kdsg.instance,PlayVideo.class);
			kdsg.instance.startActivity(intent);
		}
	}
	
	//是否是首次安装运行游戏,用于播放开场视频的逻辑
	public static byte isPlayVideo()
	{	
		int isVideo=0;
		byte rtn=0;
		//先判断是否有视频文件,没有视频文件则不应该有isPlayVideo.ini 文件
		String videoPath= scGetResourcesPath() +"common/video/launchvideo.mp4";
		if(FileManage.fileIsExists(videoPath,false))
		{
		    //取配置文件信息判断是播放哪种视频
		    String videoIniPath= scGetResourcesPath() +"common/video/isPlayVideo.ini";
		    if(FileManage.fileIsExists(videoIniPath,false))
		    {
			    String videoIniFileMSG=FileManage.readSDFile(videoIniPath);
			    String isPlayVideoFlag="0";
			    // The flag is the text between the first pair of double quotes, e.g.
			    // isPlayVideo="2" splits into ["isPlayVideo=", "2"], giving 2; any value other
			    // than "1" or "2" counts as 0.
			    String[] iniFile=videoIniFileMSG.split("\"");
			    if(iniFile.length>1)
			    {
				    isPlayVideoFlag=iniFile[1];	
			    }	
			    if(isPlayVideoFlag.equals("1"))
			    {
			    	isVideo =1;
			    }
			    else if(isPlayVideoFlag.equals("2"))
			    {
			    	isVideo =2;
			    }
		    }
		    rtn= (byte)isVideo;
		}
		return rtn;
	}
	
	//处理播放视频完毕的工作
	public static void processPlayVideoFinish()
	{	
		//若是循环播放的，则不处理 视频完毕配置文件里的isPlayVideo状态值
		if(isPlayVideo()!=2)
		{
			String videoIniPath= scGetResourcesPath() +"common/video/isPlayVideo.ini";
			if(FileManage.fileIsExists(videoIniPath,false))
			{
				//删除isPlayVideo.ini并写入isPlayVideo="0"
				FileManage.deleteFolderFile(videoIniPath,false);
				FileManage.writeSDFile(scGetResourcesPath() +"common/video/isPlayVideo.ini", "isPlayVideo=\"0\"");
			}
		}
	}
	
	public static void setStringToClipboard(final String content)
	{
		kdsg.instance.runOnUiThread(new Runnable() { 
		public void run() 
			{ 
				//获得剪切版管理器
				ClipboardManager cmb= (ClipboardManager)kdsg.instance.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Runs on the UI thread; surrounding whitespace is trimmed before the copy.
				cmb.setText(content.trim()); //内容, 比如:abcdef
			} 
		});		
	}
	
	//klg变量初始化
	public static void initSDK(){
		
	}
	
	// 判断是否是下载启动
	public static int IsNeedUpdateVersion() {
		// 杀掉当前Android进程
		AndroidProcessManage.init();
		// Always reports 0 after the process check.
		AndroidProcessManage.checkKillAppNameIsRunning();
		return 0;
	}
	
	public static void ScAppVersionUpdate() {
		
	}
	//登陆
	public static void scPayLogin(int bAuto) {
		isLoginEnable = true;
	}
	
	public static void setUserLevel(int level)
	{
	}
	
	//进入游戏
	public static void scEnterGame(String strRoleId,String strRoleName, String StrLevel,
			String serverName, int nServerId, int nGameId, int idAccount){
		// These flags are set before the purchase check so later calls see the user as in the
		// game.
		isEnterGame = true;
		GameAccountID = idAccount;
		// Starts re-verifying any purchases still pending from earlier sessions once an account id
		// is known.
		checkUpGoogleWalletPay();
		// StrLevel must be a decimal integer, or parseInt throws NumberFormatException.
		int teamId=Integer.parseInt(StrLevel);
	}
	
	//游戏主动退出游戏
	public static void adExitGame() {
		// The wake lock is released before finishing so the screen is not held on after exit.
		setScreenUnlock(0);
		kdsg.instance.finish();
	}	
	
	//调用SDK后求助的配置信息
	public static int getSDKConfig(int code){
		int config=-1;
		// Code 1 gives 1, code 3 gives 0, and code 0 or any unlisted code gives -1.
		switch (code)
		{
			case 0:
				break;
			case 1:
				config=1;//SDK联运，确保SDK不重复调用SDK
				break;
			case 3://0：无效，1：灰色，2：彩色
				config=0;
				break;
		}
		return config;
	}		
	
	//是否显示登录动画
	public static int getIsShowLoginAnimation()
	{
		int isShow=0;
		//先判断是否有登录动画配置文件
		String loginAnimationConfig= scGetResourcesPath() +"common/config/loginAnimationConfig.ini";
		if(FileManage.fileIsExists(loginAnimationConfig,false))
		{
		    //取配置文件信息判断是否显示登录动画
		    String configFileMSG=FileManage.readSDFile(loginAnimationConfig);
		    String isShowAnimation="0";
		    // Same quote-split parsing as isPlayVideo; only a quoted "1" turns the animation on,
		    // and a missing file gives 0.
		    String[] iniFile=configFileMSG.split("\"");
		    if(iniFile.length>1)
		    {
		    	isShowAnimation=iniFile[1];	
		    }	
		    if(isShowAnimation.equals("1"))
		    {
		    	isShow =1;
		    }
		}
		return isShow;
	}
	
	//用户中心
	public static String getUserCenterMenuMSG(int FuncIndex){
		// Indexes other than 1 and 2 yield a single space, not an empty string.
		String btns = " ";
		switch(FuncIndex){
			case 1:
				btns=kdsg.instance.getString(R.string.kdsg_switch_account);
				break;
			case 2:
				btns = kdsg.instance.getString(R.string.kdsg_switch_server);
				break;
		}
		return btns;
	}
	
	//处理点击事件
	public static void scClickUserCenter(final int index){
		kdsg.instance.runOnUiThread(new Runnable() { 
			public void run() 
			{ 
				// Indexes 1 to 6 are accepted without action; any other index shows the other-case
				// toast.
				switch(index){
					case 1:
					break;
					case 2:
					break;
					case 3:
					break;
					case 4:
					break;
					case 5:
					break;
					case 6:
					break;
					default:
						Toast.makeText(kdsg.instance,kdsg.instance.getString(R.string.kdsg_other_case),Toast.LENGTH_LONG).show();
				}
			} 
		});
	}
	
	//是否需要平台充值
	public static int BePlatformRecharge()
	{
		return 0;
	}
	
	//触发平台充值
	public static void DoPlatformRecharge(){
		
	}
	
	// 获取货币名称
	public static String getMoneyTypeName() {
		return kdsg.instance.getString(R.string.kdsg_money_type);
	}
	
	// 获取货币单位名称
	public static String getMoneyUnitName(){
		return kdsg.instance.getString(R.string.kdsg_money_unitName);
	}
		
	// 获取充值金额数量
	public static int getMoneyAmount() {
		// The resource string must hold a plain integer, or parseInt throws.
		return Integer.parseInt(kdsg.instance.getString(R.string.kdsg_money_listNum));
	}
	
	//参数index为0~6时取充值金额，为10~16时取显示金额
	public static int getMoneyByIndex(int index){
		int money=0;
		String moneyValue=kdsg.instance.getString(R.string.kdsg_money_listValue);
		String moneyShowValue=kdsg.instance.getString(R.string.kdsg_money_listShowValue);
		String[] money_list=moneyValue.split("-");
		String[] moneyShow_list=moneyShowValue.split("-");
		// Both resource lists are dash-separated, e.g. "6-30-68": index 1 gives 30 from the charge
		// list and index 11 gives element 1 of the display list; indexes 7 to 9, negative indexes,
		// and positions past a list's end return 0.
		if(money_list!=null&&index>=0&&index<7){
			if(money_list.length>index){
				money=Integer.parseInt(money_list[index]);
			}
		}else if(moneyShow_list!=null&&index>=10&&index<17){
			if(moneyShow_list.length>index-10){
				money=Integer.parseInt(moneyShow_list[index-10]);
			}
		}
		return money;
	}
	
	public static int BeOpenPlatformWindow(){
		return 1;
	}
	// 充值
	public static void scOnPay(final String strRoleId, final String strRoleName, final String StrLevel,
			final String serverName, final int nServerId, final int nGameId,
			final int idAccount){
		// Opening the window is handed to the native OpenPlatformPayWindow.
		OpenPlatformPayWindow();
	}
	
	public static native void EnterGame(String teamId, String teamName, int num);
    
	private static native void OpenPlatformPayWindow();///C++实现，打开平台充值窗口
	
	public static void DoPlatformPay(final String strRoleId, final String strRoleName,
			final String StrLevel, final String serverName,final int tag, final int nServerId,final int nGameId, 
			final int idAccount){
		// Builds the order id from underscore-joined fields, e.g. nGameId 5, nServerId 2,
		// idAccount 900, role "Ann" gives "5_0_2_900_Ann_0_0_0_0_0_0"; an underscore in the role
		// name shifts the apparent fields.
		final String idOrder = new StringBuilder(String.valueOf(nGameId)).append("_")
				.append("0").append("_").append(nServerId).append("_").append(idAccount)
				.append("_").append(strRoleName).append("_").append("0").append("_").append("0")
				.append("_").append("0").append("_").append("0").append("_").append("0")
				.append("_").append("0").toString();
		
		kdsg.instance.runOnUiThread(new Runnable() {
		public void run() {
			String payProductID =C.TG_GPPRODUCTID[0];
			// A tag outside the product table falls back to product 0 instead of throwing.
			if(tag>-1&&tag<C.TG_GPPRODUCTID.length)
			{
				payProductID=C.TG_GPPRODUCTID[tag];
			}
			kdsg.instance.initGoogleWalletPay(payProductID, idOrder);
		}
		});
	}
	
	public static native void scReturnMain();
	
	//安卓添加谷歌钱包支付的接口	
	public static void checkUpGoogleWalletPay() {
		// Runs on its own thread with a Looper so the check can post callbacks; Looper.loop
		// blocks, so this thread stays alive after the check.
		new Thread() {    
			public void run() {    
				Looper.prepare(); 
				kdsg.instance.checkGoogleWalletPay(0);
				Looper.loop();
			}    
		}.start();
	}
	
	public static void googleWalletPaySuccess(final boolean isCheckUp,final int checkNumber,final String base64PublicKey,final Purchase purchase) {
		new Thread() {
			public void run() {    
				super.run();  
				Looper.prepare();  
				// With no purchase there is nothing to verify; in check-up mode the chain moves on
				// to checkNumber.
				if(purchase==null)
				{
					if(isCheckUp){kdsg.instance.checkGoogleWalletPay(checkNumber);}
					return;
				}
				String signedData=purchase.toString();
				signatureGoogle=purchase.getSignature();
				
				// Both values are Base64-encoded without line breaks so each fits on one line in
				// the query string; parameter names are kept exactly as the server reads them.
				String signedDataBase64=Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP); 
				String signatureBase64 = Base64.encodeToString(signatureGoogle.getBytes(), Base64.NO_WRAP);
				
				String httpUrl =googleWalletCallbackServer+"/interface/googleplay/callback.php?sinature="+signatureBase64+"&sinedData="+signedDataBase64;
		    	HttpGet httpRequest = new HttpGet(httpUrl);   
		    	HttpClient httpclient = new DefaultHttpClient();
		    	
		    	scpay.saveLog("signatureBase64="+signatureBase64);
		    	scpay.saveLog("signedDataBase64="+signedDataBase64);
		    	
		        try 
		        {   
		            HttpResponse httpResponse = httpclient.execute(httpRequest);    
		            if(httpResponse==null)
		            {
		            	if(isCheckUp){kdsg.instance.checkGoogleWalletPay(checkNumber);}
		            	return;
		            }
		            saveLog("httpResponse.getStatusLine().getStatusCode()="+ httpResponse.getStatusLine().getStatusCode());
		            // Only HTTP 200 consumes the purchase, records a type-8 stat under its SKU and
		            // continues the check-up chain; other statuses or an exception leave the
		            // purchase unconsumed and end the chain.
		            if (httpResponse.getStatusLine().getStatusCode() ==HttpStatus.SC_OK)
		            {
		            	kdsg.instance.consumeAsync(purchase);
		            	scpay.statisticalInterface(purchase.getSku(), 8);
		            	if(isCheckUp){kdsg.instance.checkGoogleWalletPay(checkNumber);}
		            }
		            else if(httpResponse.getStatusLine().getStatusCode()==100||httpResponse.getStatusLine().getStatusCode()==101
		            		||httpResponse.getStatusLine().getStatusCode()==102||httpResponse.getStatusLine().getStatusCode()==103
		            		||httpResponse.getStatusLine().getStatusCode()==104||httpResponse.getStatusLine().getStatusCode()==105
		            		||httpResponse.getStatusLine().getStatusCode()==106||httpResponse.getStatusLine().getStatusCode()==107
		            		||httpResponse.getStatusLine().getStatusCode()==108)
		            {
		            	
		            }else
		            {
		            	
		            }
		            
		        } 
		        catch (ClientProtocolException e) 
		        {    
		         e.printStackTrace();    
		        } 
		        catch (IOException e) 
		        {    
		         e.printStackTrace();    
		        }  
		        
				// Reached only after the request path; the early returns above skip it, so those
				// threads end at once.
				Looper.loop();  
			}   
		}.start();
	}
	/**
	 * 测试输出
	 * 
	 * @param info
	 * @return void
	 */
	public static void printf(String info) {
		// Goes to standard output, not to Logcat.
		System.out.println(TAG + info);
	}
	
	public static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(kdsg.instance);
		bld.setMessage(message);
		// A null listener means OK just dismisses the dialog.
		bld.setNeutralButton("OK", null);
		Log.d(kdsg.instance.getString(R.string.kdsg_name), "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/**
	 * 保存LOG
	 * 
	 * @param str
	 * @return void
	 */
	public static void saveLog(String str) {
		// The trailing "----" separates the timestamp from the message in each log entry.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ----");    
		String date = sDateFormat.format(new Date());
		
		// The whole log is read and rewritten on every call, so each entry costs a full file
		// rewrite.
		String logWord=FileManage.readSDFile(scGetResourcesPath()+"common/GoogleWalletLog.ini");
		// An empty string adds no entry, but the file is still rewritten with its current content.
		if (str.length() > 0) {
			logWord=logWord+"\n"+date;
			logWord=logWord+str;
		}

		// Written back to the same path that was read.
		FileManage.writeSDFile(scGetResourcesPath()+"common/GoogleWalletLog.ini", logWord);
	}
	
/***********************注册、推送接口*************************************************/
	public static native void sendDeviceTokenToGameServer(int idAccount,String tokenDeviceID,String registerID, int flag);
	
/*****************************C++接口*************************************/
	//获取资源路径
    public static native String scGetResourcesPath();
	
	//获取掉线提示类型
    public static native int scOfflinePrompt();  
}
