package com.mx.talbetia.lord.net.http;

public class HttpURL {

	/** With the system property shop.server (e.g. http://127.0.0.1:8080) set, the address takes its scheme and host and keeps its path. */
	static String server(String address) {
		String server = System.getProperty("shop.server");
		return server == null ? address : server + address.substring(address.indexOf('/', address.indexOf("//") + 2));
	}
	
	

	public static String HTTP_LOGIN = server("http://203.0.113.10/index.php/shop/uapp/index/");
	
	public static String HTTP_LOGIN2 = server("http://203.0.113.10/index.php/shop/User/index/");

	public static String HTTP_LOGIN3 = server("http://203.0.113.10/index.php/shop/nuc/index/");

	public static String HTTP_LOGIN4 = server("http://203.0.113.10/index.php/shop/Jifen/index/");
	
	public static String HTTP_LOGIN5 = server("http://203.0.113.10/index.php/shop/uabout/index/");
	
	
	public static String HTTP_LOGIN6 = server("http://203.0.113.10/index.php/shop/shoper/index/");

	public static String HTTP_LOGIN7 = server("http://203.0.113.10/index.php/shop/Activity/index/");
	
	public static String HTTP_LOGIN8 = server("http://203.0.113.10/index.php/shop/getdir/index/uid/");
	
	public static String HTTP_LOGIN9 = server("http://vip.payportal.example/index2.php/Open/twoCode/type/s/uid/");
	
	public static String HTTP_LOGIN10 = server("http://203.0.113.10/index.php/shop/good/index/");

	public static String HTTP_LOGIN11 = server("http://203.0.113.10/index.php/shop/around/index/");
	
	public static String HTTP_LOGIN12 = server("http://203.0.113.10/index.php/shop/userlogo/index/");
	
	public static String HTTP_LOGIN13 = server("http://203.0.113.10/index.php/shop/moneypay/index/");
	
	
	public static String HTTP_LOGIN15 = server("http://203.0.113.10/index.php/shop/wxpay/index/");
	
	public static String HTTP_LOGIN14 = server("http://203.0.113.10/index.php/shop/onesun/index/");
	
	public static String HTTP_LOGIN17 = server("http://203.0.113.10/index.php/shop/onebuy/index/");
	
	public static String HTTP_LOGIN16 = server("http://203.0.113.10/index.php/Shop/Onepay/index/");
	
	public static String HTTP_LOGIN18 = server("http://vip.payportal.example/index.php/Alipay/index");
	
	public static String HTTP_LOGIN19 = server("http://203.0.113.10/index.php/shop/onebuy/alipay");
	
	public static String HTTP_LOGIN20 = server("http://203.0.113.10/index.php/shop/onebuy/recalipay");
	
	public static String HTTP_LOGIN21 = server("http://wei.storehub.example/webPage/convenientSer_20151210/index.html");
	
	public static String HTTP_LOGIN22 = server("http://203.0.113.10/index.php/shop/skin/index/");
	
	public static String HTTP_LOGIN23 = server("http://203.0.113.10/index.php/shop/shake/index/");
	
	public static String HTTP_LOGIN24 = server("http://d.storehub.example/index.php/Shop/User/index/");
	public static String HTTP_LOGIN25 = server("http://d.storehub.example/index.php/Shop/Nuc/index/");
	
	public static String HTTP_LOGIN26 = server("http://203.0.113.10/index.php/shop/games/index/");
}
