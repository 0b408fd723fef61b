/*
 * Names of top-level message kinds such as Query, Notify and Control and their responses, held as
 * public static final strings.
 */
package com.huawei.pcg.common.constants;

public class DoCmdType {
	public static final String   ACTION             = "Action";
	public static final String   CONTROL             = "Control";
	public static final String   CONTROLRESPONSE             = "ControlResponse";
	public static final String	 QUERY				= "Query";
	public static final String	 NOTIFY				= "Notify";
	public static final String	 QUERYRESPONSE		= "QueryResponse";
	/**
	 * RESPONSE is generic. QUERYRESPONSE and CONTROLRESPONSE are distinct values.
	 */
	public static final String	 RESPONSE			= "Response";	
	public static final String	 REALMEDIA			= "RealMedia";
	public static final String   FILELIST           = "FileList"; 

}
