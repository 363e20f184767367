// Stand-in for the Taobao ad SDK (an ad service, not rebuilt here): only what the app calls.
package com.taobao.newxp.controller;

public class ExchangeDataService {

	public interface ClickErrorListener {
		void onClickPromoterError();
	}
}
