/*
 * Generic contract for a loadable, pageable item list with id lookup and listeners told of updates
 * or load errors.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import java.util.List;

public interface ItemManager<T> {
	public interface ItemListener {
		void onUpdate();
		void onUpdateError(String error);
	}

	boolean addListener(ItemListener listener);
	void removeListener(ItemListener listener);
	List<T> getAll();
	List<T> getActive();

	T getItem(int id);

	boolean hasLoaded();
	void loadMore();
	void reload();
}
