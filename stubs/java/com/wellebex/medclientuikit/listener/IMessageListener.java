// Stands in for the maker's IMessageListener: receives the toolbar message JSON ({"count": n}).
package com.wellebex.medclientuikit.listener;

public interface IMessageListener {

	void updateMessageInfo(String data);
}
