package com.smaato.soma.multiadformat;

//		Common type of the ads shown by a multi-format interstitial.
//		This interface is implemented by both the Interstitial and Video classes.
public interface MultiFormatAdWrapper
{
	void show();
}
