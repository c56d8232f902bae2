// Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager, which no registry serves: a vertical list layout for a SectioningAdapter, in which each section header scrolls with its items (headers are not pinned).
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

	public StickyHeaderLayoutManager() {
		// LinearLayoutManager does not use the context; rows are stacked top to bottom.
		super(null, RecyclerView.VERTICAL, false);
	}
}
