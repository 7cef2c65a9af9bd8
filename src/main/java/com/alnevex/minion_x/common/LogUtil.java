/*
 * Wraps Android logging and standard output behind flags in CommonGlobal. Debug messages are
 * dropped, while errors and warnings are logged only when CommonGlobal.LOG_E_MODE is true. Console
 * output depends on CommonGlobal.log_mode.
 */
package com.alnevex.minion_x.common;

import android.util.Log;

public class LogUtil
{

   public static final int LOG_DISABLE = 0;

   //Control the log write mode
   public static int LOG_MODE = 3;

   public static void d(String tag, String msg){
	   
   }
   
   public static void e(String tag, String msg){
       if(CommonGlobal.LOG_E_MODE){
           Log.e(tag, msg);
       }
   }

   public static void w(String tag, String msg){
       if(CommonGlobal.LOG_E_MODE){
           Log.w(tag, msg);
       }
   }
   
   public static void sysout(String print) {
       // Prints only when the chosen mode is 2 to 6. When log_mode is true, the mode is 0 and
       // nothing prints. When it is false, the default LOG_MODE of 3 prints.
       switch (logModeSetting(CommonGlobal.log_mode)) {

       case 2:
           System.out.println(print);
           break;

       case 3:
           System.out.println(print);
           break;

       case 4:
           System.out.println(print);
           break;

       case 5:
           System.out.println(print);
           break;

       case 6:
           System.out.println(print);
           break;

		default:
           break;
       }
   }
   
   /**
    * access log & sign function to control Log
    */
   public static int logModeSetting(boolean realFlag) {
	   return realFlag ? 0 : LOG_MODE;
   }
}
