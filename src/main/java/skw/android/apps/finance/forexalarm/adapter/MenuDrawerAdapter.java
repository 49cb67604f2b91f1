/*
 * Lists drawer elements in two view types: items with an icon and a label, and section headers
 * with a label only. Each view is recycled through a view holder kept in its tag. The enabled
 * state comes from each element, so single entries can be made unclickable.
 */
package skw.android.apps.finance.forexalarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.drawer.DrawerElement;
import skw.android.apps.finance.forexalarm.drawer.DrawerItem;
import skw.android.apps.finance.forexalarm.drawer.DrawerSection;

public class MenuDrawerAdapter extends ArrayAdapter<DrawerElement> {

	private static final String LOG = MenuDrawerAdapter.class.getSimpleName();

	/**
	 * ListView requires getItemViewType to return a value from 0 to this count minus one, so the
	 * DrawerElement type values must fall in that range.
	 */
	private final int SECTION_TYPE_COUNT = 2;

	public MenuDrawerAdapter(Context context, int viewResourceId,
			DrawerElement[] objects) {
		super(context, viewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// An element whose type is not ITEM_TYPE and which is not a DrawerSection fails the cast
		// below.
		int type = getItem(position).getType();
		DrawerElement drawerElement = getItem(position);
		// anything that is not an item is a section
		return type == DrawerElement.ITEM_TYPE ?
				getItemView(convertView, parent,
						(DrawerItem) drawerElement) :
				getSectionView(convertView, parent,
						(DrawerSection) drawerElement);
	}

	@Override
	public int getViewTypeCount() {
		return SECTION_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Recycling is keyed by this type, so a convertView passed to getItemView or
		// getSectionView carries the matching holder class.
		return getItem(position).getType();
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	private View getItemView(View convertView, ViewGroup parent,
			DrawerItem item) {
		DrawerItemHolder holder;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// The layout is inflated and its children looked up once per new view. Reused views
			// skip findViewById by reading the holder back from the tag.
			convertView = inflater.inflate(R.layout.drawer_item, null);
			holder = new DrawerItemHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.image_drawer_item_icon);
			holder.text = (TextView) convertView
					.findViewById(R.id.text_drawer_item_name);
			convertView.setTag(holder);
		} else {
			holder = (DrawerItemHolder) convertView.getTag();
		}
		// The icon follows the label's text color from the inflated layout and theme. White text
		// gets the light icon, and any other color gets the dark one.
		if (holder.text.getCurrentTextColor() == Color.WHITE) {
			holder.icon.setImageResource(item.getLightIconId());
		} else {
			holder.icon.setImageResource(item.getDarkIconId());
		}
		holder.text.setText(item.getLabel());
		return convertView;
	}

	private View getSectionView(View convertView, ViewGroup parent,
			DrawerSection section) {
		DrawerSectionHolder holder;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_section, null);
			holder = new DrawerSectionHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.text_drawer_section_name);
			convertView.setTag(holder);
		} else {
			holder = (DrawerSectionHolder) convertView.getTag();
		}
		holder.text.setText(section.getLabel());
		return convertView;
	}

	/**
	 * Caches the child views of one recycled item row so that binding does not search the view
	 * tree again.
	 */
	private class DrawerItemHolder {

		ImageView icon;
		TextView text;
	}

	private class DrawerSectionHolder {

		TextView text;
	}
}
