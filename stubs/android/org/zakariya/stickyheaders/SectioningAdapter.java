// Stand-in for org.zakariya.stickyheaders.SectioningAdapter, which no registry serves: a RecyclerView adapter whose rows are sections, each an optional header row followed by its item rows.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses describe their data as sections (count, items per section, header or not) and create
 * and bind header and item holders; this class maps those sections onto flat adapter positions.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/** One section's layout in the flat list: first adapter position, header flag, item count. */
	private static class SectionLayout {
		int firstPosition;
		boolean hasHeader;
		int itemCount;

		int length() {
			return (hasHeader ? 1 : 0) + itemCount;
		}
	}

	private List<SectionLayout> layout;

	public SectioningAdapter() {
		// Any full change of the data (notifyDataSetChanged) makes the section layout be read again.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				layout = null;
			}
		});
	}

	/** Base holder: knows the section and, for items, the position inside the section it shows. */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private int section;
		private int positionInSection;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		public int getSection() {
			return section;
		}

		public int getPositionInSection() {
			return positionInSection;
		}

		public boolean isHeader() {
			return false;
		}
	}

	public static class HeaderViewHolder extends ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public boolean isHeader() {
			return true;
		}
	}

	public static class ItemViewHolder extends ViewHolder {
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	public abstract int getNumberOfSections();

	public abstract int getNumberOfItemsInSection(int sectionIndex);

	public boolean doesSectionHaveHeader(int sectionIndex) {
		return false;
	}

	public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

	public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

	public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

	public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

	/**
	 * Tells the list that one section's header and items changed (also in number); the rows of the
	 * other sections are moved, not rebound.
	 */
	public void notifySectionDataSetChanged(int sectionIndex) {
		List<SectionLayout> old = getLayout();
		if (sectionIndex < 0 || sectionIndex >= old.size()) {
			layout = null;
			notifyDataSetChanged();
			return;
		}
		SectionLayout before = old.get(sectionIndex);
		int start = before.firstPosition;
		int oldLength = before.length();

		layout = buildLayout();
		if (sectionIndex >= layout.size()) {
			notifyDataSetChanged();
			return;
		}
		int newLength = layout.get(sectionIndex).length();

		int common = Math.min(oldLength, newLength);
		if (common > 0) notifyItemRangeChanged(start, common);
		if (newLength > oldLength) notifyItemRangeInserted(start + common, newLength - oldLength);
		else if (oldLength > newLength) notifyItemRangeRemoved(start + common, oldLength - newLength);
	}

	private List<SectionLayout> getLayout() {
		if (layout == null) layout = buildLayout();
		return layout;
	}

	private List<SectionLayout> buildLayout() {
		List<SectionLayout> result = new ArrayList<>();
		int position = 0;
		int sections = getNumberOfSections();
		for (int s = 0; s < sections; s++) {
			SectionLayout section = new SectionLayout();
			section.firstPosition = position;
			section.hasHeader = doesSectionHaveHeader(s);
			section.itemCount = getNumberOfItemsInSection(s);
			result.add(section);
			position += section.length();
		}
		return result;
	}

	/** Index of the section holding the adapter position (binary search on first positions). */
	private int sectionOf(int position) {
		List<SectionLayout> sections = getLayout();
		int low = 0, high = sections.size() - 1;
		while (low < high) {
			int mid = (low + high + 1) >>> 1;
			if (sections.get(mid).firstPosition <= position) low = mid;
			else high = mid - 1;
		}
		return low;
	}

	@Override
	public int getItemCount() {
		List<SectionLayout> sections = getLayout();
		if (sections.isEmpty()) return 0;
		SectionLayout last = sections.get(sections.size() - 1);
		return last.firstPosition + last.length();
	}

	@Override
	public int getItemViewType(int position) {
		SectionLayout section = getLayout().get(sectionOf(position));
		return (section.hasHeader && position == section.firstPosition) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) return onCreateHeaderViewHolder(parent, 0);
		return onCreateItemViewHolder(parent, 0);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		int sectionIndex = sectionOf(position);
		SectionLayout section = getLayout().get(sectionIndex);
		holder.section = sectionIndex;
		if (holder instanceof HeaderViewHolder) {
			holder.positionInSection = 0;
			onBindHeaderViewHolder((HeaderViewHolder) holder, sectionIndex, 0);
		} else {
			int itemIndex = position - section.firstPosition - (section.hasHeader ? 1 : 0);
			holder.positionInSection = itemIndex;
			onBindItemViewHolder((ItemViewHolder) holder, sectionIndex, itemIndex, 0);
		}
	}
}
