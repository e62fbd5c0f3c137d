/*
 * Shows a folder's images and videos as thumbnails in a grid with sticky folder headers. The list
 * is the ImageFolder's own list: the constructor sorts it once with ImageDateComparator and
 * numbers folder sections, then marks the folder sorted. getHeaderId returns each item's section
 * id, and getHeaderView labels the header with that item's folder name. setInfos swaps in a new
 * list, numbers any unnumbered items and refreshes the grid.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.midadex.videoslide.R;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.tool.ImageDateComparator;
import com.midadex.videoslide.tool.ImageDetailInfo;
import com.midadex.videoslide.tool.ImageFolder;
import com.midadex.videoslide.tool.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class GridViewDetailAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private final String tag = "GridViewDetailAdapter";
	private final Context context;

	private LayoutInflater inflater;

	private List<ImageDetailInfo> infos;

	/**
	 * The ThumbnailLoader from getInstance for this context; clearCache empties it.
	 */
	public ThumbnailLoader imageCache;

	private int lastSection = 0;

	public List<ImageDetailInfo> getInfos() {
		return infos;
	}

	/**
	 * The new list is used by reference, and only items before the first one that already has a
	 * section id get numbered.
	 */
	public void setInfos(List<ImageDetailInfo> infos) {
		this.infos = infos;

		assignSectionIds(this.infos);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	public ImageDetailInfo getInfo(int index) {
		return infos == null ? null : infos.get(index);
	}

	@Override
	public Object getItem(int index) {
		return getInfo(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View itemView, ViewGroup parent) {
		ItemHolder holder;
		// A recycled view is reused only if its tag is an ItemHolder; any other view is replaced
		// by a freshly inflated cell.
		if (itemView != null
				&& (itemView == null || itemView.getTag() instanceof ItemHolder)) {
			holder = (ItemHolder) itemView.getTag();
		} else {
			itemView = inflater.inflate(
					R.layout.editorchoose_activity_detail_item, null);
			holder = new ItemHolder();

			holder.image = (ImageView) itemView.findViewById(R.id.itemImage);
			holder.time = (TextView) itemView.findViewById(R.id.itemTime);
			holder.timeLayout = (LinearLayout) itemView
					.findViewById(R.id.itemLn);
			holder.selectButton = (Button) itemView
					.findViewById(R.id.itemSelect);
			holder.selectButton
					.setBackgroundResource(R.drawable.marker_selector);
			itemView.setTag(holder);
		}

		ImageDetailInfo info = infos.get(index);
		if (info != null) {

			LogUtil.info(tag, "time_modified===>" + info.modifiedTime);

			// A positive duration marks a video, which shows its length; both branches load the
			// thumbnail the same way.
			if (info.duration > 0) {
				imageCache.displayImage(info.path, holder.image, "hsview");

				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				try {
					// The duration passes through its text form; NumberFormatException, raised
					// when that text is not a plain int, shows the "--:--:--" placeholder instead.
					holder.time.setText(SystemUtility
							.getTimeMinSecFormt(Integer.valueOf(info.duration
									+ "")));
				} catch (NumberFormatException n) {
					holder.time.setText("--:--:--");
					n.printStackTrace();
				}
			} else {
				imageCache.displayImage(info.path, holder.image, "hsview");

				holder.timeLayout.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
			}

			// The marker never shows a count. A selectCount of 0 hides it but keeps its space
			// (INVISIBLE), and any other value shows it selected.
			holder.selectButton.setText("");
			if (info.selectCount == 0) {
				holder.selectButton.setVisibility(View.INVISIBLE);
				holder.selectButton.setSelected(false);
			} else {
				holder.selectButton.setVisibility(View.VISIBLE);
				holder.selectButton.setSelected(true);
			}

		}
		return itemView;
	}

	static class ItemHolder {
		public ImageView image;

		public TextView time;

		public LinearLayout timeLayout;

		private Button selectButton;
	}

	public GridViewDetailAdapter(Context context, ImageFolder imageFolder) {
		this.context = context;
		imageCache = ThumbnailLoader.getInstance(this.context);
		this.inflater = LayoutInflater.from(context);
		// infos is the folder's own list. Sorting therefore reorders imageFolder.imageList itself,
		// and the sorted flag stops later adapters from sorting it again.
		this.infos = imageFolder.imageList;

		// Sorting happens only once per folder, since the sorted flag is stored on the shared
		// folder object.
		if (!imageFolder.sorted) {
			try {
				// The property asks java.util.Arrays for its legacy merge sort; any exception from
				// sorting is caught and printed, and section numbering still runs.
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(infos, new ImageDateComparator());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			assignSectionIds(infos);

			imageFolder.sorted = true;
		}
	}

	// gives every folder its own header id, in order of first appearance
	private void assignSectionIds(List<ImageDetailInfo> photos) {
		if (photos == null)
			return;
		// Ids start at 1, so a sectionId of 0 means not yet numbered.
		int id = 1;

		Map<String, Integer> map = new HashMap<String, Integer>();
		for (ListIterator<ImageDetailInfo> i = photos.listIterator(); i
				.hasNext();) {
			ImageDetailInfo resolve = i.next();
			// Numbering stops at the first item that already has an id, on the basis that the rest
			// of the list was numbered earlier. For example, folders A, B, A with no ids become 1,
			// 2, 1.
			if (resolve.sectionId > 0)
				break;

			String groupName = resolve.folder;

			if (!map.containsKey(groupName)) {
				resolve.sectionId = id;
				map.put(groupName, id++);
			} else {
				resolve.sectionId = map.get(groupName);
			}
		}
	}

	public void clearCache() {
		clearImageCache();
	}

	private void clearImageCache() {
		LogUtil.debug("cleanCacheTest",
				"GridViewDetailAdapter (EditorChoose 第二个选择页面)  clean");
		if (null != imageCache) {
			imageCache.clearCache();
		}
	}

	public static class HeaderHolder {
		public TextView headerText;
	}

	@Override
	public long getHeaderId(int position) {

		// Items with the same sectionId share a header, so after sorting and numbering, all items
		// from one folder get the same id.
		return infos.get(position).sectionId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderHolder holder;
		// As with cells, a recycled header view is reused only when its tag is a HeaderHolder.
		if (convertView != null
				&& (convertView == null || convertView.getTag() instanceof HeaderHolder)) {
			holder = (HeaderHolder) convertView.getTag();
		} else {
			holder = new HeaderHolder();

			convertView = inflater.inflate(
					R.layout.editorchoose_activity_detail_header, parent,
					false);

			holder.headerText = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		}
		ImageDetailInfo bean = infos.get(position);
		holder.headerText.setText(bean.folder);
		return convertView;
	}

}
