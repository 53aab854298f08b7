package com.mx.talbetia.lord.interfaces;

public interface DialoListener {

	void yes();

	void no();
}
