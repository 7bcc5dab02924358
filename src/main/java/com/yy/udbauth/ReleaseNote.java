package com.yy.udbauth;

/**
 * Private static byte arrays, one named per SDK release and each with an empty initializer. No
 * code in the class reads them.
 */
public class ReleaseNote 
{

	private static byte[] Ver2_6_12 = {
		};

	private static byte[] Ver2_6_11 = {
		};

	private static byte[] Ver2_6_6 = {
		};

	private static byte[] Ver2_6_2 = {
		};
	
	
	private static byte[] Ver2_6_1 = {
		};
	
	private static byte[] Ver2_5_1 = {
		};
	
	private static byte[] Ver2_5_0 = {
		};

	private static byte[] Ver2_4_8 = {
		};

	private static byte[] Ver2_4_7 = {
		};
	
	private static byte[] Ver2_4_6 = {
		};
	
	private static byte[] Ver2_4_5 = {
		};
	
	private static byte[] Ver2_4_0 = {
		};

	private static byte[] Ver2_1_2 = {
		};
	
	private static byte[] Ver2_1_1 = {
		};
	
	private static byte[] Ver2_1_0 = {
		};
	
	private static byte[] Ver2_0_5 = {
		};
	
	private static byte[] Ver2_0_4 = {
		};

	private static byte[] Ver2_0_3 = {
		};

	private static byte[] Ver2_0_2 = {
		};

	private static byte[] Ver2_0_1 = {
	};
	
	private static byte[] Ver2_0_0 = {
	};
}
