/*
 * Keeps one current instance: each new construction calls stopListen on the previous instance,
 * then replaces it. The remaining hooks have empty bodies here.
 */
package com.vc.utils.network;

import android.content.Context;
import android.content.Intent;

public class FacebookWrapperBase {
	/**
	 * Set by every constructor, so GetInstance returns null until one object is built.
	 */
	private static FacebookWrapperBase s_Instance = null;
	
	public FacebookWrapperBase(){
		if (null != s_Instance){
			s_Instance.stopListen();
		}
		s_Instance = this;
	}
	
	public static FacebookWrapperBase GetInstance(){
		return s_Instance;
	}
	
	public void init(Context appCtx){
	}
	
	public void	listenFBRequest(){		
	}
	
	public void	stopListen(){		
	}
	
	public void	processFbAppRequests(int delay){		
		return;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	public void saveMyId(){
	}
	
	
}
