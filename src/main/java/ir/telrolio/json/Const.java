/*
 * Holds the base web service address that every request URL is built from.
 */
package ir.telrolio.json;

public class Const{

	public static String URL = "http://api.example/webservice/webservice.php";
}
