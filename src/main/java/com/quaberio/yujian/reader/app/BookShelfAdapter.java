/*
 * Feeds a shelf list view from a list of book records. Each non-null entry is drawn as a book tile
 * with its name, an update badge and a cover image, and each null entry is drawn as an add-book
 * tile. The click handlers do not act on the books themselves. They post a Message to the supplied
 * Handler with the list position in arg1 and a what code: 1 for a tap on a book, 0 for a long
 * press, and 6 for the add tile. The layout and view ids are looked up by name at runtime through
 * ResourceUtils, and covers load asynchronously through Picasso.
 */
package com.quaberio.yujian.reader.app;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class BookShelfAdapter extends BaseAdapter
{

	
	/**
	 * Shared with the caller, not copied, so the caller's later changes show on the next redraw. A
	 * null list makes getCount report zero, and a null entry stands for an add-book slot.
	 */
	public ArrayList<QReaderBookInfo> books;
	public QReaderHomeActivity activity;
	public Handler handler;
	
	public BookShelfAdapter(Handler handler,QReaderHomeActivity activity,ArrayList<QReaderBookInfo> books)
	{
		this.handler = handler;
		this.activity = activity;
		this.books = books;
	}
	
	/**
	 * Swaps in the new list reference and asks the attached list view to rebind all visible rows.
	 */
	public void setBooks(ArrayList<QReaderBookInfo> books )
	{
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return books == null ? 0 :books.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getBook(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the row id, so an id names the same book only while the list
		// order stays fixed.
		return position;
	}
	
	
	/**
	 * Returns null both when no list is set and when the entry itself is null. A position out of
	 * range throws from ArrayList.get.
	 */
	public QReaderBookInfo getBook(int position)
	{
		if(books == null)
		{
			return null;
		}
		else
		{
			return books.get(position);
		}
	}

	/**
	 * Caches the child views of one inflated row. It is stored as the row's tag, so recycled rows
	 * skip the name-based id lookups.
	 */
	class ViewHolder
	{
		ImageView cover;
		TextView updateTag;
		TextView recommendTag;
		
		TextView bookName;		
		RelativeLayout bookLayout;
		
		RelativeLayout addBookLayout;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			
			int layoutId=ResourceUtils.getResourceId(activity, "layout", "hreader_book_shelf_list_item_new");
			// Inflated with a null parent, so the layout params on the XML root are not resolved
			// against the list.
			convertView = LayoutInflater.from(activity).inflate(layoutId, null);
			
			holder.cover = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "imgPic"));						
			holder.updateTag = (TextView)convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "tvUpdata"));			
			holder.recommendTag = (TextView)convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "tvRecommed"));			
			holder.bookName = (TextView) convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "tvBookName"));				
			holder.bookLayout=(RelativeLayout)convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "rlBook"));
			holder.addBookLayout=(RelativeLayout)convertView.findViewById(ResourceUtils.getResourceId(activity, "id", "rlAddBook"));
	     	convertView.setTag(holder);			 
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly rather than through getBook. This relies on getCount having
		// reported a non-null list for this position to be asked for.
		QReaderBookInfo book = books.get(position);
		if(book == null)
		{
			// Both layouts are set on every bind because a recycled row may last have shown the
			// other kind of tile.
			holder.bookLayout.setVisibility(View.GONE);
			holder.addBookLayout.setVisibility(View.VISIBLE);
			// Listeners are replaced on each bind so the captured position belongs to this row,
			// not to the one the recycled view showed before.
			holder.addBookLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = 6;
					handler.sendMessage(msg);
				}
			});
		}
		else
		{
			holder.bookLayout.setVisibility(View.VISIBLE);
			holder.addBookLayout.setVisibility(View.GONE);
			// Any positive mHasUpdate shows the badge, and zero or a negative value hides it.
			if(book.mHasUpdate>0)
			{
				holder.updateTag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.updateTag.setVisibility(View.GONE);			
			}
			ResourceUtils.setTextOrEmpty(holder.bookName, book.mBookName);
			holder.bookLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
			
			holder.bookLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = 0;
					handler.sendMessage(msg);
					// Consumed, so the release after a long press does not also open the book.
					return true;
				}
			});

			int resId = ResourceUtils.getResourceId(activity,  "drawable" ,"img_book_none");

			// The same drawable is the placeholder while loading and the fallback when loading
			// fails. Loading into the recycled ImageView makes Picasso drop any earlier request
			// for that view.
			Picasso.with(activity).load(book.mCoverURL).error(resId).placeholder(resId).into(holder.cover);
		}
		return convertView;
	}
}
