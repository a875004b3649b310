/*
 * Lays out a UTF-8 text chapter file as screen pages and paints them on an Android Canvas.
 * setupPaints must run first, because all layout depends on the paints, lineHeight and content
 * size it sets. openBook memory-maps the file and, when asked, builds pageStarts, which maps each
 * page's starting byte offset to its 1-based page number. The byte window bufBegin..bufEnd marks
 * the current page: readNextLines fills lines forward from bufEnd, readPrevLines walks back from
 * bufBegin, and nextPage/prevPage move the window through them. draw paints lines with the title,
 * page number, clock and chapter count.
 */
package com.quaberio.yujian.reader.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.DensityUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class BookPager{

	private static final String ENCODING = "UTF-8";
	private  QReaderChapListInfo chapListInfo;
	private Paint textPaint = null;
	private Paint titlePaint = null;
	private Paint footerPaint = null;
	
	/**
	 * Start offset that turnLastPage passes to openBook, so a chapter opens at its first byte.
	 */
	public static final int INITIAL_POS = 0;
	private int marginX = 0,
			marginY = 0;
	private int contentWidth = 0,
			contentHeight = 0;
	private int viewWidth = 0,
			viewHeight = 0;
	/**
	 * Pixel advance per wrapped text line: font descent minus ascent plus an sp14 gap. Blank
	 * source lines advance dip12 instead.
	 */
	private int lineHeight = 0;
	private HReaderBookActivity activity = null;
	private File bookFile = null;
	/**
	 * Byte length of the mapped file as an int; every offset scan in this class stops at this
	 * value.
	 */
	private int fileLength = 0;
	private MappedByteBuffer mappedBuffer = null;

	/**
	 * Byte offset of the current page's first byte in mappedBuffer; bufEnd is one past the page's
	 * last byte.
	 */
	private int bufBegin = 0;
	private int bufEnd = 0;
	/**
	 * Wrapped lines of the current page. An empty list makes draw lay out a page from bufEnd
	 * before painting.
	 */
	private ArrayList<String> lines = null;

	private boolean isLastPage = false;
	private boolean isFirstPage = false;
	/**
	 * First wrapped line of the most recent readNextLines result; it keeps its old value when that
	 * result is empty.
	 */
	private String firstLine = "";

	private String bookName = "";
	private int chapterIndex = 0;

	private Rect textBounds = new Rect();
	private TreeMap<Integer,Integer> pageStarts = new TreeMap<Integer,Integer>();  //保存页号和 页对应的文本起始位置

	/**
	 * Digest of the chapter text, set in openBook; it keeps its previous value if digesting
	 * throws.
	 */
	String bookMd5="";
	/**
	 * Only stores the view size; setupPaints must be called before any layout or draw.
	 */
	public BookPager(HReaderBookActivity activity,int viewWidth, int viewHeight) {
		super();
		this.activity = activity;
		this.lines = new ArrayList<>();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	public void setupPaints(){
		ReaderStyle.fontStylePath(ReaderStyle.getFontStyle());
		DensityUtils.getSp18();
		final int footerTextSize = DensityUtils.getSp12();

		int fontsize = ReaderSettings.getFontSize();
		int curTextColor ;
		// A saved size of 0 means none was stored, so the sp18 default is used and written back to
		// the settings.
		if(fontsize==0){
			fontsize = DensityUtils.getSp18();
			ReaderSettings.setFontSize(fontsize);
		}
		// Night mode uses one fixed color resource and ignores the background choice.
		if(ReaderSettings.isNightMode()){
			int resID = ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "qreader_night_font_model");
			 curTextColor = activity.getResources().getColor(resID);
		}else{
			curTextColor = resolveTextColor(ReaderStyle.getReaderBg());
		}
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(curTextColor);
		this.textPaint.setTextSize(fontsize);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		
		this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.titlePaint.setColor(curTextColor);
		this.titlePaint.setTextSize(footerTextSize);
		this.titlePaint.setTextAlign(Paint.Align.LEFT);
		this.titlePaint.setFakeBoldText(false);
		
		this.footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.footerPaint.setColor(curTextColor);
		this.footerPaint.setTextSize(footerTextSize);
		this.footerPaint.setFakeBoldText(false);
		this.footerPaint.setTextAlign(Paint.Align.LEFT);
		
		this.marginX = DensityUtils.getSp16();
		this.marginY = DensityUtils.getSp24();
		
		// Text area is the view minus a margin on each side; e.g. a 1080px view with a 48px
		// marginX gives 984px of wrapping width.
		this.contentWidth = (this.viewWidth - (this.marginX * 2));
		this.contentHeight = (this.viewHeight - (this.marginY * 2));
		
		Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
		// lineHeight must be recomputed whenever the text size changes, as setTextSize does, or
		// page breaks drift.
		lineHeight = (int)(fontMetrics.descent - fontMetrics.ascent)+DensityUtils.getSp14();

		final String fontStyle = ReaderStyle.fontStylePath(ReaderStyle.getFontStyle());
		final Typeface tf = ReaderStyle.loadTypeface(fontStyle);
		this.titlePaint.setTypeface(tf);
		this.footerPaint.setTypeface(tf);
		this.textPaint.setTypeface(tf);
	}

	/**
	 * Background indexes 1 to 8 pick the color resource read_text_N for that background; 0 and any
	 * other value fall back to the user's chosen text color index.
	 */
	private int resolveTextColor(final int bgIndex){
		int curTextColor;
		switch(bgIndex){
		case 0:
		       curTextColor = ReaderStyle.contentTextColor(ReaderSettings.getTextColorIndex());
			break;
		case 1:
			int color1= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_1");
			curTextColor= ResourceUtils.getColor2(color1);
			break;
		case 2:
			int color2= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_2");
			curTextColor= ResourceUtils.getColor2(color2);
			break;
		case 3:
			int color3= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_3");
			curTextColor= ResourceUtils.getColor2(color3);
			break;
		case 4:
			int color4= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_4");
			curTextColor= ResourceUtils.getColor2(color4);
			break;
		case 5:
			int color5= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_5");
			curTextColor= ResourceUtils.getColor2(color5);
			break;
		case 6:
			int color6= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_6");
			curTextColor= ResourceUtils.getColor2(color6);
			break;
		case 7:
			int color7= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_7");
			curTextColor= ResourceUtils.getColor2(color7);
			break;
		case 8:
			int color8= ResourceUtils.getResourceId(activity.getApplicationContext(), "color", "read_text_8");
			curTextColor= ResourceUtils.getColor2(color8);
			break;
		default:
		       curTextColor = ReaderStyle.contentTextColor(ReaderSettings.getTextColorIndex());
			break;
		}
		
		return curTextColor;
	}
	
	
	/**
	 * Reads the whole file into one array sized from its length and decodes it as UTF-8. On a read
	 * error the array is still decoded, and null comes back only when UTF-8 is unsupported.
	 */
	public  String readFileAsString(String path) {
		File fileToRead = new File(path);
		byte[] bytes = new byte[(int) fileToRead.length()];
		
		try{
			FileInputStream inputStream = new FileInputStream(fileToRead);
			inputStream.read(bytes);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			return new String(bytes, ENCODING);
		} catch (UnsupportedEncodingException e) {
			System.err.println("The OS does not support " + ENCODING);
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Returns false only when the file does not exist; digest or mapping errors are logged and the
	 * method still returns true.
	 */
	public boolean openBook(String path, final int startPos,boolean isNeedCacluPageInfo) {
		LogUtils.logError("zliang", "openBookFile");
		this.bookFile = new File(path);
		if(!this.bookFile.exists()){
			LogUtils.logError("dalongTest", "章节文件不存在："+path);
			return false;
		}
			
		try {
			bookMd5 = CryptoUtils.digest(readFileAsString(path), "YOUR_CONTENT_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final long mBufLength = bookFile.length();
		fileLength =  (int) mBufLength;
		LogUtils.logError("zliang", "openBookFile-mBufLength:"+fileLength);
		// The mapping stays valid once the file is closed.
		try (RandomAccessFile randomFile = new RandomAccessFile(bookFile,  "r")) {
			mappedBuffer = randomFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, mBufLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With a page table, the start position snaps to a page start through findPageIndex so the
		// window lines up with the page numbers; without one, startPos is used as given.
		if(isNeedCacluPageInfo){
			calcPagePositions();
			bufBegin = findPageIndex(startPos);
			this.bufEnd = this.bufBegin;
		}else{
			this.bufBegin = startPos;
			this.bufEnd = startPos;
		}

		// Setting bufEnd to bufBegin and clearing lines makes the next draw lay out the page that
		// begins at bufBegin.
		this.lines.clear();

		return true;
	}

	/**
	 * Returns the first page start at or after readStartPos, or the last page start when the
	 * position is past it. E.g. with starts {0, 1200, 2500}, 1200 gives 1200, 1300 gives 2500 and
	 * 3000 gives 2500. With no table the position comes back unchanged.
	 */
	private int findPageIndex(int readStartPos) {
		LogUtils.logError("zliang", "getPageByBegin :"+readStartPos);
		if(pageStarts.isEmpty()){
			return  readStartPos;
		}
		int startKey = readStartPos;
		for(Integer pos:pageStarts.keySet()){
			if(readStartPos<=pos){
				startKey = pos;
				break;
			}
		}
		Integer lastEntryKey = pageStarts.lastKey();
		if(readStartPos>lastEntryKey){
			startKey = lastEntryKey;
		}
		LogUtils.logError("zliang", "getPageByBegin result:"+startKey);
		return startKey;
	}

	/**
	 * At end of file only isLastPage is set and lines keep the current page; otherwise the new
	 * page begins where the old one ended.
	 */
	public void nextPage() throws IOException {
		if (bufEnd >= fileLength) {
			this.isLastPage = true;
			return ;
		} else {
			this.isLastPage = false;
		}
		
		this.lines.clear();
		bufBegin = bufEnd;
		this.lines = readNextLines();
	}


	/**
	 * readPrevLines moves bufBegin back by about one page and sets bufEnd equal to it.
	 * readNextLines then lays the page out forward from there, so wrapping matches forward paging.
	 */
	public void prevPage() throws IOException {
		LogUtils.logError("dalongTest", "prePage----------");
		if (bufBegin <= 0) {
			bufBegin = 0;
			this.isFirstPage = true;
			return;
		} else {
			this.isFirstPage = false;
		}

		this.lines.clear();
		readPrevLines();
		this.lines = readNextLines();

	}
	
	/**
	 * next only selects which log message is written.
	 */
	public void draw(Canvas canvas,boolean next) {
		if(next){
			LogUtils.logError("dalongTest", "curCanvas draw---------------");
		}else{
			LogUtils.logError("dalongTest", "NextCanvas draw---------------");
		}
		LogUtils.logError("dalongTest", "drawsize-----------:"+lines.size());
		if(lines.size()==0){
			lines=readNextLines();
		}
		LogUtils.logError("dalongTest", "mLines size-----------:"+lines.size());
		LogUtils.logError("dalongTest", "mBufEnd-----------:"+bufEnd);
		LogUtils.logError("dalongTest", "mBufLength-----------:"+fileLength);
		if (bufEnd >= fileLength) {
			this.isLastPage = true;
		} else {
			this.isLastPage = false;
		}
		LogUtils.logError("dalongTest", "mIsLastPage-----------:"+isLastPage);
		// The canvas draws on a page bitmap that every reader shares, so even a page with no
		// lines (no chapter file) is painted, never left with another book's text.
		AnimUtils.clearCanvas(canvas);
		ReaderStyle.drawBackground(this.activity, canvas);
		if (lines.size() > 0) {
			// Text starts dip20 down. Each text line advances lineHeight before it is drawn at
			// that baseline, and each blank line advances dip12.
			int y = DensityUtils.getDip20();
			int plusY = 0;
			int i =0;
			for (String strLine : lines) {
				LogUtils.logError("dalongTest", "strLine:"+strLine);
				if ("".equals(strLine)) {
					y += DensityUtils.getDip12();
					canvas.drawText(strLine, marginX, y, this.textPaint);
				} else {
					if(bufBegin==0){
						if(i==0){
							y += lineHeight;
							canvas.drawText(strLine, marginX, y, this.textPaint);
						}else{
							y += lineHeight;
							canvas.drawText(strLine, marginX, y, this.textPaint);
						}
					}else{
						y += lineHeight;
						canvas.drawText(strLine, marginX, y, this.textPaint);
					}
				}
				i++;
			}
			// 绘制题
			plusY = DensityUtils.getDip20();
			
			canvas.drawText(bookName, marginX,plusY, this.titlePaint);
			LogUtils.logError("zliang", "mBufBegin:"+bufBegin);
			LogUtils.logError("zliang", "mBufend:"+bufEnd);
			// The page count is the number of page-table entries, so it is 0 when the book was
			// opened without page calculation.
			int totalPages = pageStarts.size();
			int currentProgress = 0;
			// Unboxing a missing key throws and leaves currentProgress at 0, which triggers the
			// lookup through findPageIndex below. Without a page table (a book opened without page
			// calculation) the page number stays 0.
			try {
				 currentProgress = pageStarts.get(bufBegin);
			}catch (Exception e){

			}

			if(currentProgress==0 && !pageStarts.isEmpty()){
				currentProgress = pageStarts.get(findPageIndex(bufBegin));
				LogUtils.logError("zliang", "currentPage:"+currentProgress);
			}
			canvas.drawText(currentProgress+"/"+totalPages+"页", viewWidth-DensityUtils.getRightMargin(),
					viewHeight-DensityUtils.getSp12(), this.titlePaint);

			canvas.drawText(AnimUtils.getCurrentTime(), DensityUtils.getSp16(),
					viewHeight-DensityUtils.getSp12(), footerPaint);
			
			//章节页数
			if(this.chapListInfo!=null){
				List<QReaderChapInfo> chapterinfos = this.chapListInfo.getChapterinfos();
				if(chapterinfos!=null&& !chapterinfos.isEmpty()){
					final int size = chapterinfos.size();
					String chapterLabel = chapterIndex +"/"+size+"章节";
					footerPaint.getTextBounds(chapterLabel, 0, chapterLabel.length(), textBounds);
					// The label is centered by its measured width; e.g. a 1080px view and a 200px
					// label start it at x = 440.
					canvas.drawText(chapterLabel, (viewWidth- textBounds.width())/2, viewHeight-DensityUtils.getSp12(), footerPaint);
				}
			}
		}
	}
	
	/**
	 * Lays out one page forward from bufEnd and returns its wrapped lines. Each source line is
	 * decoded whole, and text that does not fit is handed back by moving bufEnd back, so the next
	 * page starts at the first unshown character.
	 */
	public ArrayList<String> readNextLines() {
		LogUtils.logError("dalongTest", "pageDown----------");
		final ArrayList<String> strParagraph = new ArrayList<>();
		LogUtils.logError("zliang", "pageDown-mBufBegin:"+bufBegin);
		LogUtils.logError("zliang", "pageDown-mBufEnd:"+bufEnd);
		int paraSpace = 0;
		String strParagraphStr = "";
		while (paraSpace < contentHeight && bufEnd < fileLength) {
			final byte[] paraBuf = readLineForward(bufEnd);
			// bufEnd first moves past the whole source line, terminator included; any part that
			// does not fit is subtracted below.
			bufEnd += paraBuf.length;
			try {
				strParagraphStr = new String(paraBuf, ENCODING);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strReturn = "";
			// The terminator is remembered so that its bytes count as part of the leftover when
			// the leftover is handed back.
			if(strParagraphStr.indexOf("\r\n") != -1){
				strReturn="\r\n";
				strParagraphStr = strParagraphStr.replaceAll("\r\n", "");
			}else if (strParagraphStr.indexOf("\n") != -1){
				strReturn = "\n";
				strParagraphStr = strParagraphStr.replaceAll("\n", "");
			}
			// An empty source line is kept as a blank entry and costs dip12 of height instead of
			// lineHeight.
			if (strParagraphStr.length() == 0) {
				strParagraph.add(strParagraphStr);
				paraSpace += DensityUtils.getDip12();
			}
			while (strParagraphStr.length() > 0) {
				// breakText returns how many characters, measured from the start, fit within
				// contentWidth.
				final int nSize = this.textPaint.breakText(strParagraphStr,true, contentWidth, null);
				paraSpace += lineHeight;
				// A line is kept only while the running height stays under contentHeight; e.g.
				// with height 1000 and lineHeight 60, 16 lines (960) fit and the 17th (1020) ends
				// the page.
				if (paraSpace < contentHeight) {
					strParagraph.add(strParagraphStr.substring(0, nSize));
					strParagraphStr = strParagraphStr.substring(nSize);
				} else {
					break;
				}
			}
			// 未放下的剩余文本退回，留给下一页
			if(strParagraphStr.length()!=0){
				try {
					bufEnd -= (strParagraphStr+strReturn).getBytes(ENCODING).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// firstLine is updated only when the page has at least one line.
		Iterator<String> mIterator = strParagraph.iterator();
		if (mIterator.hasNext()) {
			firstLine = mIterator.next();
		}
		return strParagraph;
	}

	/**
	 * Walks backward from bufBegin one source line at a time until a page's worth of height is
	 * gathered. It then drops wrapped lines from the top while the total is over contentHeight,
	 * moving bufBegin forward by each dropped line's byte length, with the line terminator of a
	 * source line's last wrapped line.
	 */
	public void readPrevLines() {
		LogUtils.logError("dalongTest", "pageUp----------");
		int paraSpace = 0;
		if (bufBegin < 0) {
			bufBegin = 0;
		}
		Vector<String> lines = new Vector<>();
		String strParagraph = "";
		while (paraSpace < contentHeight && bufBegin > 0) {
			Vector<String> paraLines = new Vector<>();
			byte[] paraBuf = readLineBackward(bufBegin);
			bufBegin -= paraBuf.length;
			try {
				strParagraph = new String(paraBuf, ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String strReturn = strParagraph.endsWith("\r\n") ? "\r\n" : strParagraph.endsWith("\n") ? "\n" : "";
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");

			if (strParagraph.length() == 0) {
				paraLines.add(strParagraph);
				paraSpace += DensityUtils.getDip12();
			}
			while (strParagraph.length() > 0) {
				final int bufSize = this.textPaint.breakText(
						strParagraph,true, contentWidth, null);
				paraLines.add(strParagraph.substring(0, bufSize));
				strParagraph = strParagraph.substring(bufSize);
				paraSpace += lineHeight;
			}
			// The terminator goes onto the source line's last wrapped line, so when that line is
			// dropped below, bufBegin also skips the terminator's bytes.
			paraLines.set(paraLines.size() - 1, paraLines.lastElement() + strReturn);
			lines.addAll(0, paraLines);
		}

		while (paraSpace > contentHeight) {
			try {
				String byteString = lines.remove(0);
				bufBegin += byteString
						.getBytes(ENCODING).length;
				// Stripping CR and LF shows whether the dropped entry was a blank source line, so
				// the height it added (dip12 or lineHeight) is taken back.
				if (byteString.replaceAll("[\r\n]", "").length() == 0) {
					paraSpace -= DensityUtils.getDip12();
				} else {
					paraSpace -= lineHeight;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// bufEnd is set to the new start so that readNextLines, called next by prevPage, lays out
		// the page from there.
		this.bufEnd = bufBegin;
	}
	
	 /**
	  * Returns the bytes from offset up to and including the next LF, or to end of file. E.g. for
	  * "ab\ncd" offset 0 gives "ab\n", offset 3 gives "cd", and offset 5 gives an empty array.
	  */
	 private byte[] readLineForward(int offset){
	   	byte b0;
	   	int i = offset;
	   	while (i < fileLength){
	   		b0 = mappedBuffer.get(i++);
	   		if(b0 == 0x0a)
	   			break;
	   	}
	   	int nReadLength = i - offset;
	   	byte[] buf = new byte[nReadLength];
	   	for(int j = 0; j < nReadLength; j++){
	   		buf[j] = mappedBuffer.get(offset + j);
	   	}
	   	return buf;
	   }
	   
	 /**
	  * Returns the source line that ends just before offset. The LF at offset-1 is that line's own
	  * terminator and is skipped, and the scan stops after the previous LF. E.g. for "ab\ncd\n"
	  * offset 6 gives "cd\n", then offset 3 gives "ab\n".
	  */
	 private byte[] readLineBackward(int offset){
		 	byte b0;
		 	int i = offset - 1;
		 	while (i > 0){
		 		b0 = mappedBuffer.get(i);
		 		if(b0 == 0x0a  && i != offset - 1){
		 			i += 1;
		 			break;
		 		}
		 		i--;
		 	}
		 	// Offset 0 leaves i at -1; clamping it to 0 gives an empty result.
		 	if(i < 0)
		 		i = 0;
		 	int nReadLength = offset - i;
		 	byte[] buf = new byte[nReadLength];
		 	for(int j = 0; j < nReadLength; j++){
		 		buf[j] = mappedBuffer.get(i + j);
		 	}
		 	return buf;
		 }
	   
	   public int getBufBegin(){
		   return this.bufBegin;
	   }
	   
	   public int getBufEnd(){
		   return this.bufEnd;
	   }
	   
	   public boolean isFirstPage() {
			return isFirstPage;
	   }

		public boolean isLastPage() {
			return isLastPage;
		}
		
		public String getFirstLine(){
			return this.firstLine;
		}

		/**
		 * lineHeight and the page table are recomputed here so that later layout follows the new size.
		 */
		public void setTextSize(int fontSize){

			this.textPaint.setTextSize(fontSize);
			Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
			lineHeight = (int)(fontMetrics.descent - fontMetrics.ascent)+DensityUtils.getSp14();
			calcPagePositions();
		}

		public void setBookName(String name){
			this.bookName = name;

		}

		public void setChapterIndex(int index){
			this.chapterIndex = index;
		}

		public void setChapterList(QReaderChapListInfo chapterList){
			this.chapListInfo = chapterList;
		}

		/**
		 * Repeats readNextLines' layout from offset 0 to end of file without keeping text,
		 * recording each page's start offset with its page number. E.g. pages starting at 0, 1200
		 * and 2500 give {0=1, 1200=2, 2500=3}.
		 */
		private void calcPagePositions(){
			LogUtils.logError("zliang", "calctPagePosition----");
			pageStarts.clear();
			int paraSpace = 0;
			String strParagraph = "";
			int lastPageStart = 0;
			int readPos = 0;
			int pageIndex = 0;
			while (readPos < fileLength) {
				 readPos = lastPageStart;
				paraSpace = 0;
				// This loop does not stop at end of file. Past the end, readLineForward returns an
				// empty array, which counts as a dip12 blank line, so the height still fills and
				// the loop ends.
				while (paraSpace < contentHeight) {
					final byte[] paraBuf = readLineForward(readPos);
					readPos += paraBuf.length;
					try {
						strParagraph = new String(paraBuf, ENCODING);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String strReturn = "";
					if(strParagraph.indexOf("\r\n") != -1){
						strReturn="\r\n";
						strParagraph = strParagraph.replaceAll("\r\n", "");
					}else if (strParagraph.indexOf("\n") != -1){
						strReturn = "\n";
						strParagraph = strParagraph.replaceAll("\n", "");
					}
					if (strParagraph.length() == 0) {
						paraSpace += DensityUtils.getDip12();
					}
					while (strParagraph.length() > 0) {
						final int nSize = this.textPaint.breakText(strParagraph,true, contentWidth, null);
						paraSpace += lineHeight;
						if (paraSpace < contentHeight) {
							strParagraph = strParagraph.substring(nSize);
						} else {
							break;
						}
					}
					if(strParagraph.length()!=0){
						try {
							readPos -= (strParagraph+strReturn).getBytes(ENCODING).length;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				pageStarts.put(lastPageStart,++pageIndex);
				// The next page starts where this page's layout stopped, after any leftover text
				// was handed back.
				lastPageStart = readPos;
			}
			LogUtils.logError("zliang", "calctPagePosition map----:"+pageStarts);
			LogUtils.logError("zliang", "calctPagePosition totalPage:"+pageIndex);
		}

/**
 * Byte offset where the final page starts, or 0 when no page table was built.
 */
public int getLastPageStart(){
		if(!pageStarts.isEmpty()){
			return pageStarts.lastKey();
		}else{
			return 0;
		}
}


}
