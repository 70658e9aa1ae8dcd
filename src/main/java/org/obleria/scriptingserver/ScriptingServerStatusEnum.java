/*
 * Lists the server lifecycle states; toString gives each state's display text, which the admin
 * status page shows through getStatus.
 */
package org.obleria.scriptingserver;

/**
 * Status of the SCDP Scripting Server.
 */
public enum ScriptingServerStatusEnum {
	LOADING ("Server is loading..."),
	FAILEDINIT ("Server initialization failed..."),
	INITIALIZED ("Server is initialized..."),
	CONFIGURED ("Configuration scripts loaded..."),
	SEALED ("Global scope sealed..."),
	SERVICING ("Servicing requests...");

	private String txt;

	ScriptingServerStatusEnum(String txt) {
		this.txt = txt;
	}

	public String toString() {
		return txt;
	}
}
