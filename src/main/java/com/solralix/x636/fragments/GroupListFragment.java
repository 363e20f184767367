package com.solralix.x636.fragments;

import android.support.v4.app.Fragment;

import com.solralix.x636.entity.FtuanNewsConversation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the fan group conversations by name, as NewsService last fetched them.
 */
public class GroupListFragment extends Fragment {
	public static Map<String, FtuanNewsConversation> ftuanMap = new LinkedHashMap<String, FtuanNewsConversation>();
}
