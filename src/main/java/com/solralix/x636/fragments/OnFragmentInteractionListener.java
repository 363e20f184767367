/*
 * Callback that hands a method string and a Bundle to its implementer.
 */
package com.solralix.x636.fragments;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
	void onFragmentInteraction(String method, Bundle bundle);
}
