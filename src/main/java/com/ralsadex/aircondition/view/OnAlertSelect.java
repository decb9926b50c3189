/*
 * Callback interface whose single method is handed a TCLInfo.
 */
package com.ralsadex.aircondition.view;

import com.norvidor.parse.tclac.TCLInfo;

public interface OnAlertSelect {
	public void onClick(TCLInfo dno);
}
