package com.mx.talbetia.lord.net.http;

public class HttpURL {
	
	

	public static String HTTP_LOGIN = "http://203.0.113.10/index.php/shop/uapp/index/";
	
	public static String HTTP_LOGIN2 = "http://203.0.113.10/index.php/shop/User/index/";

	public static String HTTP_LOGIN3 = "http://203.0.113.10/index.php/shop/nuc/index/";

	public static String HTTP_LOGIN4 = "http://203.0.113.10/index.php/shop/Jifen/index/";
	
	public static String HTTP_LOGIN5 = "http://203.0.113.10/index.php/shop/uabout/index/";
	
	
	public static String HTTP_LOGIN6 = "http://203.0.113.10/index.php/shop/shoper/index/";

	public static String HTTP_LOGIN7 = "http://203.0.113.10/index.php/shop/Activity/index/";
	
	public static String HTTP_LOGIN8 = "http://203.0.113.10/index.php/shop/getdir/index/uid/";
	
	public static String HTTP_LOGIN9 = "http://vip.payportal.example/index2.php/Open/twoCode/type/s/uid/";
	
	public static String HTTP_LOGIN10 = "http://203.0.113.10/index.php/shop/good/index/";

	public static String HTTP_LOGIN11 = "http://203.0.113.10/index.php/shop/around/index/";
	
	public static String HTTP_LOGIN12 = "http://203.0.113.10/index.php/shop/userlogo/index/";
	
	public static String HTTP_LOGIN13 = "http://203.0.113.10/index.php/shop/moneypay/index/";
	
	
	public static String HTTP_LOGIN15 = "http://203.0.113.10/index.php/shop/wxpay/index/";
	
	public static String HTTP_LOGIN14 = "http://203.0.113.10/index.php/shop/onesun/index/";
	
	public static String HTTP_LOGIN17 = "http://203.0.113.10/index.php/shop/onebuy/index/";
	
	public static String HTTP_LOGIN16 = "http://203.0.113.10/index.php/Shop/Onepay/index/";
	
	public static String HTTP_LOGIN18 = "http://vip.payportal.example/index.php/Alipay/index";
	
	public static String HTTP_LOGIN19 = "http://203.0.113.10/index.php/shop/onebuy/alipay";
	
	public static String HTTP_LOGIN20 = "http://203.0.113.10/index.php/shop/onebuy/recalipay";
	
	public static String HTTP_LOGIN21 = "http://wei.storehub.example/webPage/convenientSer_20151210/index.html";
	
	public static String HTTP_LOGIN22 = "http://203.0.113.10/index.php/shop/skin/index/";
	
	public static String HTTP_LOGIN23 = "http://203.0.113.10/index.php/shop/shake/index/";
	
	public static String HTTP_LOGIN24 = "http://d.storehub.example/index.php/Shop/User/index/";
	public static String HTTP_LOGIN25 = "http://d.storehub.example/index.php/Shop/Nuc/index/";
	
	public static String HTTP_LOGIN26 = "http://203.0.113.10/index.php/shop/games/index/";
}
