/*
 * Base for the app's command handlers. Its refreshWebView first tells the main activity which
 * view, response_view, should receive the script call, then passes the call on. That order makes
 * the call reach the right view.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.commandobjects.BaseCommand;

public abstract class BaseCommandObject extends BaseCommand {
	@Override
	public void refreshWebView(String aJSCallString)
	{
		
		((MainActivity) MainActivity.getActivity()).setViewToLoad(response_view);
		((MainActivity) MainActivity.getActivity()).refreshWebView(aJSCallString);
		
	}
}
