/*
 * Reads session values once, from application properties or else from NetUtil, and caches them
 * statically. getSessionStatus maps the first value, sid, to a code: 0 when unreadable, 1 for
 * '-1', 2 for '0', 3 otherwise. getStatusCode returns -1 when loading fails, 5 for sid '-1', and
 * otherwise loads resource 0 and returns 1.
 */
package Cytevan.session;

import Cytevan.engine.GameEngine;
import Cytevan.util.NetUtil;
import Cytevan.util.ResourceLoader;

public final class SessionState
{
	private static String[] sessionValues = null;
	
	public final static int getSessionStatus()
	{
		int status=0;
		String sid=null;
		//檢查Session狀態
		//1.讀出 sessionValues
		if(sessionValues==null)
		{
			if(loadSession()==false)
			{
				//READ ERROR
				return status;
			}
		}
		//2. check sessionValues
		if(sessionValues.length<=0)
		{
			//READ ERROR
			return status;
		}
		//3. check sid
		sid=sessionValues[0];
		if(sid==null)
		{
			return status;
		}
		if(sid.equals("-1"))
		{
			status=1;
		}else if(sid.equals("0"))
		{
			status=2;
		}else
		{
			status=3;
		}
		return status;
	}
	
	/**
	 * Load session values from the application properties, or from NetUtil otherwise.
	 */
	private static boolean loadSession()
	{
		try
		{
			sessionValues = new String[5];
			//從jad讀出
			sessionValues[0]=GameEngine.midlet.getAppProperty("sid");
			// With sid present all five values come from properties; otherwise NetUtil supplies
			// five fields. Any failure clears the cache so the next call retries.
			if(sessionValues[0]!=null)
			{
				sessionValues[1]=GameEngine.midlet.getAppProperty("auth-mode");
				sessionValues[2]=GameEngine.midlet.getAppProperty("auth-value");
				sessionValues[3]=GameEngine.midlet.getAppProperty("opid");
				sessionValues[4]=GameEngine.midlet.getAppProperty("surl");
				return true;
			}
			try
			{
				String tmpSession[]=NetUtil.loadFields(5);
				sessionValues=tmpSession;
				return true;
			}catch(Exception e)
			{
			}
		}catch (Throwable e)
		{
		}
		sessionValues=null;
		return false;
	}
	
	public final static int getStatusCode () {
		//檢查Session狀態
		//1.讀出 sessionValues
		if(sessionValues==null)
		{
			if(loadSession()==false)
			{
				//READ ERROR
				return -1;
			}
		}
		//2.使用者資料已經讀出
		if(sessionValues[0].equals("-1"))
		{
			return 5;
		}
		ResourceLoader.load(0);
		return 1;
	}
}
