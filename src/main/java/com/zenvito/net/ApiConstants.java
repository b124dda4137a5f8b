/*
 * Request settings decrypted once, when the class is first loaded. Each static field calls
 * ConfigDecryptor in declaration order, so the first one creates the decryptor singleton. Any
 * value that fails to decrypt becomes an empty string rather than throwing. HttpClient sends the
 * first three as request headers.
 */
package com.zenvito.net;

import com.zenvito.app.ConfigDecryptor;

public class ApiConstants {
    /**
     * blank and emptyValue are the same empty string.
     */
    public static String blank = "";
    public static String userAgent = ConfigDecryptor.getInstance().decrypt("biqzupl26eaaIhlJ+GYxwtmnG7yVEO0EBHVPBquPQqor1P0xn09qG9ns6ZBor7LxY1bcKEcXNpNY0WVf6TgBrRSbtCy38QzTtZJG7us3pHw=");
    public static String acceptHeader = ConfigDecryptor.getInstance().decrypt("w26fNcR3S4ovsEsT4AXgpsq5nBnC172ro5Ih4BM/d80s1LH4GhzprAqE7rSGkWZCuo99BMPR2vmBp9ONCja81Q==");
    public static String acceptLanguage = ConfigDecryptor.getInstance().decrypt("TMFgGCarwlznWkVUgwqQXF5nhE+AuM7Eh2btOd+na8WHZsfYpW3LfANIlP2O/Mok");
    public static String apiBaseUrl = ConfigDecryptor.getInstance().decrypt("H6VzdGPlbcjRp5ACgGmyWDsUcV7jZAaF3UCK4nsrFMWdpx5Jmk+Cy48qBTqyfg4kavhp5iP+3nzPXiGUFB/AeQ==");
    public static String apiVersion = ConfigDecryptor.getInstance().decrypt("IgLDcqwHhWJfH8CZrzulYB3+1CiagH2WKkoHH2RlVJ4=");
    public static String emptyValue = blank;
    public static String signatureKey = ConfigDecryptor.getInstance().decrypt("gvNDJ3+sEk9OogIcsILQ+BAy+owLvICtKYhtK2rEG38=");
    public static String secretKey = ConfigDecryptor.getInstance().decrypt("xFIA4HSfg2EqjSleQuCLuB1na3Sx567y3fKkZXf/xVZK5H7WKbyBTenKJ+AbBJk8");
}
