/*
 * Runs a full-screen canvas that hosts several modal dialogs over a game: an SMS billing
 * confirm-and-send flow, a game-center link, a carousel of recommended games, a score upload
 * prompt with leaderboard pages, and a prompt asking the user to rotate the device. Each public
 * open method fills textView, picks a state and, in most cases, saves the current Displayable and
 * makes this canvas current. The host then calls tick() periodically; it runs input handling,
 * state updates and a synchronous repaint until a handler sets the exit state, which reports the
 * billing result and restores the saved screen. Key and pointer callbacks only record into shared
 * fields (keyAction, the pointer coordinates, heldKey), and the per-state handlers consume those
 * once per tick.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen layout used by every view: a top band one lineHeight tall for titles, a bottom band one
 * lineHeight tall for soft-key labels, and a content area between them inset by 4 px, whose height
 * is viewportHeight.
 */
public class GameCanvas2 extends Canvas
{
	// 软键标签
	private final String backLabel					= "返回";
	private final String okLabel					= "确定";
	private final String sendLabel					= "发送";
	private final String cancelLabel				= "取消";
	private final String connectLabel				= "连接";
	private final String downloadLabel				= "下载";
	private final String uploadLabel				= "上传";
	private final String challengeLabel				= "挑战专区";
	
	// 计费点文本
	private final String sendingText				= "正在发送...";
	private final String sendDoneText				= "发送成功。";
	private final String continuePrompt				= "是否继续？";
	/**
	 * Tags such as %c0%, %c1%, %c% and %n% are passed through to RichTextView unchanged and
	 * interpreted there; the digit is used alongside the two-entry colour array set in the
	 * constructor.
	 */
	private final String sendFailText				= "%c1%发送失败，请检查网络";
	private final String connectTimeoutText			= "%c1%连接超时，请检查网络%c%";
	private final String sendFinishText				= "%c0%发送完毕，请返回游戏%c%";
	
	// 推荐游戏展示文本
	private final String referenceLabel				= "参考图片";
	private final String introLabel					= "游戏简介";
	
	// 游戏中心文本
	private final String gameCenterTitle			= "QQ游戏中心";
	private final String connectCancelText			= "网络连接已取消";
	
	// 挑战专区文本
	private final String updatingRankText			= "正在更新积分榜...";
	private final String bestScoreLabel				= "本次最高积分：";
	private final String rankLabel					= "排名";
	private final String scoreLabel					= "分数";
	private final String nicknameLabel				= "QQ昵称";
	private final String enterNameText				= "请输入名字";
	private final String uploadDescText				= "QQ积分上传_描述";
	private final String pressBackText				= "请按键返回游戏。";
	private final String rankTitle					= "排行榜";
	
	// 屏幕方向提示文本
	private final String unsupportedText			= "本游戏不支持";
	private final String rotateHintText				= "屏显示，请将屏幕";
	private final String rotateHintTail				= "过来";
	private final String landscapeLabel				= "横";
	private final String portraitLabel				= "竖";
	
	// 错误代码文本
	private final String billingDescPrefix			= "计费点_描述_";
	private final String error400Text				= "%c1%错误400%c%";
	private final String error401Text				= "%c1%错误401%c%";
	private final String error402Text				= "%c1%错误402%c%";
	private final String error403Text				= "%c1%错误403%c%";
	private final String error404Text				= "%c1%错误404%c%";
	
	// 发送超时（毫秒）
	private final long timeoutMillis				= 30000L;
	
	// 状态常量
	private final byte stateIdle					= 0;
	/**
	 * stateExit is never painted: tick() consumes it on the next call, fires the billing callback
	 * if needed, restores previousScreen and drops back to idle.
	 */
	private final byte stateExit					= 1;
	private final byte stateSending					= 3;
	private final byte stateBackOnly				= 4;
	private final byte stateSendCancel				= 5;
	private final byte stateConnect					= 6;
	private final byte stateGallery					= 7;
	private final byte stateBackView				= 8;
	private final byte stateChallenge				= 9;
	private final byte stateRank					= 10;
	private final byte stateRotate					= 11;
	
	// 颜色常量
	private final int colorBackground				= 0x336699;
	private final int colorText						= 0x99CCCC;
	private final int colorRed						= 0xFF0000;
	private final int colorYellow					= 0xFFFF00;
	
	// 软键显示状态常量
	private final byte layoutNone					= 0;
	private final byte layoutSingle					= 1;
	private final byte layoutDouble					= 2;
	
	/**
	 * Used only to end the application after the user picks connect or download.
	 */
	private MIDlet midlet;
	private Display display;
	/**
	 * Screen restored when the dialog exits; captured by the open methods, and by tick() when the
	 * rotate prompt takes over from idle.
	 */
	private Displayable previousScreen;
	
	/**
	 * Static so the static lookupText can read it; each constructor call reloads it, so the most
	 * recent load is what all lookups see.
	 */
	private static String textResource;		// 文本资源
	
	private byte state;			// 状态
	/**
	 * State that was active when the rotate prompt took over, restored once the orientation
	 * matches again.
	 */
	private byte savedState;	// 保留状态
	
	private int screenWidth;	// 屏宽
	private int screenHeight;	// 屏高
	
	/**
	 * All four pointer fields hold -1 while no touch is in progress; pressX of -1 also blocks
	 * further horizontal-swipe actions until the next press.
	 */
	private int pointerX;		//
	private int pointerY;		// (x, y) = 当前触碰点坐标
	private int pressX;			//
	private int pressY;			// (x, y) = 上次记录的触摸点坐标
	/**
	 * Pixels per tick, with the sign giving the direction; updateScroll sets it to ±lineHeight
	 * while a key is held, otherwise moves it 2 px toward zero each tick.
	 */
	private int scrollVelocity;	// 滚动速度
	/**
	 * Horizontal movement of at least this many pixels, while the drag is mostly horizontal, is
	 * turned into a single LEFT or RIGHT action.
	 */
	private int dragThreshold;	// 横向拖动阈值（超过此像素视为向左/向右键）
	
	/**
	 * 0 puts confirm on the left and back on the right; any other value mirrors the labels and the
	 * tap areas.
	 */
	private int handedness;		// 软键布局（左/右手）
	/**
	 * Both widths are measured by the set*Mode methods and loadRankTable, and pointerPressed uses
	 * them to decide whether a tap in the bottom band hit a soft-key label.
	 */
	private int leftLabelWidth;	// 左软键区域宽度
	private int rightLabelWidth;// 右软键区域宽度
	
	private Font  font;					// 字体
	/**
	 * Font height plus 4 px; every band, row and line step is derived from it.
	 */
	private byte  lineHeight;			// 行高
	private boolean  orientationCheck;	// 是否启用屏幕方向检查
	/**
	 * 1 means width must exceed height, 2 means height must exceed width, 0 means no requirement;
	 * fixed from the size passed to the constructor.
	 */
	private byte  orientationMode;		// 屏幕方向要求（无/横屏/竖屏）
	/**
	 * -1 when no key is pending; otherwise either a raw soft-key code (compared with
	 * leftKeyCode/rightKeyCode) or a Canvas game action. Only the latest press survives until the
	 * next tick clears it.
	 */
	private int keyAction;				// 当前按键指令
	private int leftKeyCode;			// 确认软键码
	private int rightKeyCode;			// 返回软键码
	/**
	 * Canvas.UP or Canvas.DOWN while a scroll key is held, -1 otherwise; keyReleased and
	 * pointerReleased reset it.
	 */
	private int heldKey;				// 持续按键状态
	/**
	 * Reused as a timer start for two things: the send timeout in state 3 and the carousel delay
	 * in state 7.
	 */
	private long lastActivityMillis;	// 上次操作时间戳
	private long nowMillis;				// 当前时间戳
	
	private RichTextView textView;		// 主文本视图
	private RichTextView helpTextView;	// 状态11（屏幕方向提示）使用
	/**
	 * Pixels scrolled from the top, kept within 0 to contentHeight - viewportHeight by
	 * updateScroll and handleDrag.
	 */
	private int scrollOffset;			// textView 滚动偏移量
	private int contentHeight;			// 内容高度
	/**
	 * Accumulated transcript of the dialog so far; each step appends the previous active line and
	 * a new "> " prompt before the next active line is shown.
	 */
	private String messagePrefix;		// 
	/**
	 * The currently active message, shown after messagePrefix wrapped in %c0% … %c%.
	 */
	private String currentText;			// 
	/**
	 * Normally screenHeight minus both bands and 8 px; the ranking view subtracts a third band
	 * once the list has loaded.
	 */
	private int viewportHeight;			// 
	
	private SmsBilling billing;			// 计费
	/**
	 * -1 means no billing dialog is open, and tick() then skips the callback on exit.
	 */
	private int pendingIndex;			// 待发送计费点
	private GameRecommendList gallery;	// 推荐
	
	/**
	 * Non-negative values are the board page shown in the ranking view; setChallengeMode and
	 * drawChallengeView choose the confirm label from -2 (upload) or 0 (challenge area), and show
	 * none at -1.
	 */
	private int rankPage;				// 排行榜页序号（-2：待上传，-1：上传中）
	private Image referenceImage;		// 
	private int galleryIndex;			// 推荐游戏索引
	/**
	 * Score and board id passed to uploadScore when the user confirms the upload.
	 */
	private int bestScore;				// 最高分数
	private int scoreBoard;				// 
	private ForumInfoLoader rankService;	// 挑战专区（游戏排行）
	/**
	 * Receives true on exit when getSentCount reports zero for the pending index, false otherwise.
	 */
	private Listener resultCallback;	// 
	/**
	 * Row index counted from the top of the drawn table; -1 highlights nothing.
	 */
	private int selectedRow;			// 选中行
	/**
	 * Pairs are drawn from the end of the array backwards, so the last pair appears as rank 1.
	 */
	private String[] rankData;			// 排行榜数据（分数、昵称交替）
	/**
	 * Horizontal centres of the rank, score and name columns, computed by loadRankTable and used
	 * with HCENTER anchoring.
	 */
	private int rankColumnX;
	private int scoreColumnX;
	private int nameColumnX;
	
	/**
	 * Chosen in the constructor from which side of the starting screen is longer; shown by
	 * helpTextView in the rotate prompt.
	 */
	private String orientationWarning;	// 屏幕方向提示文本
	
	/**
	 * w and h are the screen size at construction and fix the required orientation. When hand is
	 * not 0 the two key codes are swapped, so leftKeyCode is the confirm key and rightKeyCode the
	 * back key in either layout; rankService still receives them unswapped.
	 */
	public GameCanvas2(MIDlet m, Display d, int w, int h, int leftKey, int rightKey, int hand)
	{
		this.midlet = m;
		this.display = d;
		this.handedness = hand;
		// Full-screen mode lets this canvas draw the soft-key labels itself in the bottom band.
		setFullScreenMode(true);
		
		this.screenWidth = w;
		this.screenHeight = h;
		// Example: a 320x240 start gives mode 1 (landscape required), 240x320 gives mode 2, and a
		// square screen gives mode 0 with no warning text.
		if ( this.screenWidth > this.screenHeight )
		{
			this.orientationWarning = "本游戏不支持竖屏显示，请将屏幕横过来";
			this.orientationMode = 1;
		}
		else if ( this.screenWidth < this.screenHeight )
		{
			this.orientationWarning = "本游戏不支持横屏显示，请将屏幕竖过来";
			this.orientationMode = 2;
		}
		else this.orientationMode = 0;
		
		// 方向检查默认关闭
		this.orientationCheck = false;
		
		this.font = Font.getFont
		( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		
		// Example: a font 14 px high gives lineHeight 18; the byte cast limits this to 127.
		this.lineHeight = (byte)( this.font.getHeight() + 4 );
		// After this swap every handler can treat leftKeyCode as confirm and rightKeyCode as back,
		// regardless of handedness.
		if ( hand == 0 )
		{
			this.leftKeyCode = leftKey;
			this.rightKeyCode = rightKey;
		}
		else
		{
			this.leftKeyCode = rightKey;
			this.rightKeyCode = leftKey;
		}
		// -1 marks "no key" for both the pending action and the held scroll key.
		this.keyAction = -1;
		this.heldKey = -1;
		
		// 重置触控坐标
		this.pointerX = -1;
		this.pointerY = -1;
		this.pressX = -1;
		this.pressY = -1;
		// A 10 px horizontal swipe counts as one left or right key.
		this.dragThreshold = 10;
		
		// 加载文本资源
		loadTextResource();
		
		// 文本视图
		this.textView = new RichTextView();
		// Colour index 0 is yellow and 1 is red, matching the %c0%/%c1% tags used in messages.
		int[] colors;
		colors = new int[2];
		colors[0] = this.colorYellow;
		colors[1] = this.colorRed;
		this.textView.setTextColor( this.colorText );
		this.textView.setColors( colors );
		this.textView.setFont( this.font );
		// viewportHeight is still 0 here; every open method sets it and resizes textView before
		// showing text.
		this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
		
		// 方向提示视图（宽高互换）
		this.helpTextView = new RichTextView();
		this.helpTextView.setTextColor( this.colorText );
		this.helpTextView.setColors( colors );
		this.helpTextView.setFont( this.font );
		// Width and height are swapped because this view is shown while the device is held the
		// other way; its width is the current screen height minus 8.
		this.helpTextView.setSize
		( 
			this.screenHeight - 8, this.screenWidth - ( this.lineHeight << 1 ) - 8 
		);
		// The warning is fixed at construction, so the rotate prompt never needs to rebuild its
		// text.
		this.helpTextView.setText( "> %c0%" + this.orientationWarning + "%c%" );
		
		// 计费点初始化
		this.billing = new SmsBilling( m );
		// No billing point is pending until openSendDialog is called.
		this.pendingIndex = -1;
		
		// 推荐初始化
		this.gallery = new GameRecommendList( this, m );
		
		// 服务初始化
		this.rankService = 
			new ForumInfoLoader
			( m, d, leftKey, rightKey, this.screenWidth, this.screenHeight );
		
		// 初始状态
		this.state = this.stateIdle;
	}
	
	/**
	 * Shows the price description for billing point index with send and cancel labels. If the text
	 * resource or the description is missing, an error code is shown with back only, and if
	 * billing reports an error the message appears in red and the method returns early. listener
	 * receives the outcome when the dialog exits.
	 */
	public void openSendDialog( int index, Listener listener )
	{
		this.pendingIndex = index;
		this.resultCallback = listener;
		
		// Example: screenHeight 320 and lineHeight 18 give 320 - 36 - 8 = 276 px of content
		// height.
		this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
		this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
		
		// 界面更换前准备
		this.previousScreen = null;
		// The current screen must be read before setCurrent, or the canvas would save itself as
		// the screen to return to.
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		this.display.setCurrent( this );				// 设本界面为当前界面
		
		// 组合对话内容
		this.messagePrefix = "> ";
		// A null resource yields error 400 and an empty description yields error 401; both end in
		// back-only mode.
		if ( this.textResource != null )
		{
			this.currentText = lookupText( this.billingDescPrefix + index );
			// lookupText returns an empty string rather than null for a missing key, so an empty
			// result is what marks a missing description.
			if ( this.currentText.length() != 0 )
			{
				// The prompt text from billing is appended to the description; buildPrompt reports
				// problems through the static lastError, checked next.
				this.currentText += this.billing.buildPrompt( this.pendingIndex );
				// This branch sets its own red text and sizes it, then returns, because the shared
				// tail below would overwrite the text with currentText.
				if ( SmsBilling.lastError != null )
				{
					// 计费不可用，显示错误信息
					this.currentText = null;
					
					this.textView.setText
					( 
						this.messagePrefix + "%c1%" + SmsBilling.lastError + "%c%" 
					);
					
					// [返回]
					setBackOnlyMode();
					
					// 获取textView视图内容高度
					this.contentHeight = this.textView.getContentHeight();
					// When text overflows, the width shrinks by 8 px to make room for the
					// scrollbar, and the height is measured again because narrower lines wrap into
					// more rows.
					if ( this.contentHeight > this.viewportHeight )
					{
						// 内容超出时留出滚动条宽度
						this.textView.setSize
						( this.screenWidth - 16, this.viewportHeight );
						this.contentHeight = this.textView.getContentHeight();
					}
					
					// Each new dialog starts at the top.
					this.scrollOffset = 0;
					return;
				}
				
				// [发送/取消]
				setSendCancelMode();
			}
			else
			{
				// 错误401
				this.currentText = this.error401Text;
				
				// [返回]
				setBackOnlyMode();
			}
		}
		else
		{
			// 错误400
			this.currentText = this.error400Text;
			
			// [返回]
			setBackOnlyMode();
		}
		
		// Shared tail: the active text is wrapped in %c0% after the "> " prompt, measured, and
		// narrowed if it needs a scrollbar.
		this.textView.setText
		( 
			this.messagePrefix + "%c0%" + this.currentText + "%c%" 
		);
		
		// 获取textView视图内容高度
		this.contentHeight = this.textView.getContentHeight();
		if ( this.contentHeight > this.viewportHeight )
		{
			// 内容超出时留出滚动条宽度
			this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
			this.contentHeight = this.textView.getContentHeight();
		}
		
		this.scrollOffset = 0;
	}
	
	// 定时调用；返回true表示本界面处于活动状态并已重绘
	public boolean tick()
	{
		// 启用方向检查且限定了屏幕方向时，方向不符则切换到提示界面
		if ( this.orientationCheck == true && this.orientationMode != 0 )
		{
			// The live canvas size is compared, not the constructor size: mode 1 counts width <=
			// height as wrong and mode 2 counts width >= height as wrong, so a square canvas is
			// wrong for both.
			if ( 
				( 
					this.orientationMode == 1 && 
					this.getWidth() <= this.getHeight() 
				) 
				|| 
				( 
					this.orientationMode == 2 && 
					this.getWidth() >= this.getHeight() 
				) 
			)
			{
				// 方向不符
				if ( this.state != this.stateRotate )
				{
					// 保留原有状态，切换到方向提示
					if ( this.display.getCurrent() != null )
					{
						// The interrupted state is kept so the matching branch below can resume
						// it.
						this.savedState = this.state;
						// From idle this canvas is not on screen, so it must take over the display
						// and remember what was showing; inside a dialog it is already current, so
						// only the state changes.
						if ( this.state == this.stateIdle ) 
						{
							this.state = this.stateRotate;
							
							// 保留之前界面
							this.previousScreen = null;
							this.previousScreen = 
								this.display.getCurrent();
							
							// 设本界面为当前界面
							this.display.setCurrent( this );
						}
						else 
						{
							this.state = this.stateRotate;
						}
					}
				}
			}
			else
			{
				// 方向恢复，还原原有状态
				if ( this.state == this.stateRotate )
				{
					// The display is handed back only if the prompt took it over from idle; a
					// dialog just resumes in place.
					if ( this.savedState == this.stateIdle )
					{
						this.display.setCurrent( this.previousScreen );
					}
					
					this.state = this.savedState;
				}
			}
		}
		
		// Idle does nothing and returns false; exit cleans up and returns false; every other state
		// is processed and drawn.
		switch ( this.state ) 
		{ 
			// 状态0（闲置）{
			case stateIdle: break; 
			// }
			
			// 状态1（退出）{
			case stateExit:
				// 回调计费结果
				if ( this.pendingIndex >= 0 )
				{
					// getSentCount reaching 0 is the same test checkSendAccepted uses, so the
					// listener and later queries agree on whether the purchase went through.
					if ( this.billing.getSentCount( this.pendingIndex ) == 0 )
					{
						this.resultCallback.onToggle( true );
					}
					else
					{
						this.resultCallback.onToggle( false );
					}
				}
				
				// 返回之前界面
				this.display.setCurrent( this.previousScreen );
				
				// Clearing the index keeps later non-billing dialogs from firing the billing
				// callback on their own exit.
				this.pendingIndex = -1;
				
				// 回到闲置
				this.state = this.stateIdle;
				// false tells the caller this canvas is no longer active in this tick.
				return false;
			// }
			
			// 其他状态（状态3-11）{
			default:
				// 处理输入
				handleInput();
				
				// 更新状态
				advanceState();
				
				// 重绘
				repaint();
				// serviceRepaints blocks until paint has run, so each tick draws exactly the state
				// just computed before returning.
				serviceRepaints();
				
				// true tells the caller this canvas handled the frame.
				return true;
			// }
		}
		
		return false;
	}
	
	/**
	 * true when billing reports no messages left to send for index, the same test tick() uses for
	 * the callback.
	 */
	public boolean checkSendAccepted( int index )
	{
		if ( this.billing.getSentCount( index ) == 0 )
			return true;
		return false;
	}
	
	/**
	 * Delegates to the recommendation list.
	 */
	public boolean hasGameCenter()
	{
		return this.gallery.hasGameCenter();
	}
	
	/**
	 * Shows the game-center description with connect and back labels, or error 402 or 400 with
	 * back only when the text is unavailable.
	 */
	public void openGameCenterView()
	{
		// 界面更换前准备
		this.previousScreen = null;
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		this.display.setCurrent( this );	// 设本界面为当前界面
		
		// Set before textView is sized below, since the overflow test depends on it.
		this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
		
		// 组合对话内容
		this.messagePrefix = "> ";
		if ( this.textResource != null )
		{
			// The game-center description is only offered when the recommendation list reports
			// one; otherwise error 402 is shown.
			if ( this.gallery.hasGameCenter() == true )
			{
				// 游戏中心说明
				this.currentText = this.gallery.getMoreGamesDesc();
				
				// [连接/返回]
				setConnectMode();
			}
			else
			{
				this.currentText = this.error402Text;
				
				// [返回]
				setBackOnlyMode();
			}
		}
		else
		{
			this.currentText = this.error400Text;
			
			// [返回]
			setBackOnlyMode();
		}
		
		// The width is reset to the full content width first, since a previous dialog may have
		// left textView narrowed for a scrollbar.
		this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
		this.textView.setText
		( 
			this.messagePrefix + "%c0%" + this.currentText + "%c%" 
		);
		
		// 获取textView视图内容高度
		this.contentHeight = this.textView.getContentHeight();
		if ( this.contentHeight > this.viewportHeight )
		{
			this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
			this.contentHeight = this.textView.getContentHeight();
		}
		
		this.scrollOffset = 0;
	}
	
	/**
	 * true when the recommendation list has at least one entry.
	 */
	public boolean hasGalleryItems()
	{
		if ( this.gallery.getRecCount() > 0 ) return true;
		return false;
	}
	
	/**
	 * Opens the carousel at the first recommended game, with its description, optional picture and
	 * download and back labels; shows error 403 with no entries and error 400 with no text
	 * resource. Starts the timer used for automatic advancing.
	 */
	public void openIntroView()
	{
		// 界面更换前准备
		this.previousScreen = null;
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		this.display.setCurrent( this );	// 设本界面为当前界面
		
		// 初始化成员
		this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
		// The carousel always opens at the first entry.
		this.galleryIndex = 0;
		
		// 组合对话内容
		this.messagePrefix = "> ";
		if ( this.textResource != null )
		{
			if ( this.gallery.getRecCount() > 0 )
			{
				// 游戏简介
				this.currentText = this.gallery.getRecDesc( this.galleryIndex );
				this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
				this.textView.setText( this.currentText );
				
				// 游戏图片
				this.referenceImage = null;		// 释放内存
				this.referenceImage = this.gallery.getRecImage( this.galleryIndex );
				
				// [下载/返回]
				setDownloadMode();
				
				// 内容高度：名称与简介标题各一行，加简介文本
				this.contentHeight = this.textView.getContentHeight() + ( this.lineHeight << 1 );
				
				// 有图片时加上图片标题与图片高度
				if ( this.referenceImage != null )
				{
					// This matches drawGalleryView's layout: the picture heading advances
					// lineHeight + 2 and the picture its height + 2. Example: lineHeight 18, text
					// 100, image 60 gives 100 + 36 + 18 + 4 + 60 = 218.
					this.contentHeight += this.lineHeight + 4 + this.referenceImage.getHeight();
				}
				// Only the description's share is replaced: its old height is subtracted, textView
				// is narrowed for the scrollbar, and the new wrapped height is added back.
				if ( this.contentHeight > this.viewportHeight )
				{
					this.contentHeight -= this.textView.getContentHeight();
					this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
					this.contentHeight += this.textView.getContentHeight();
				}
			}
			else
			{
				this.currentText = this.error403Text;
				this.textView.setText
				( 
					this.messagePrefix + "%c0%" + this.currentText + "%c%" 
				);
				this.contentHeight = this.textView.getContentHeight();
				setBackOnlyMode();
			}
		}
		else
		{
			this.currentText = this.error400Text;
			this.textView.setText
			( 
				this.messagePrefix + "%c0%" + this.currentText + "%c%" 
			);
			this.contentHeight = this.textView.getContentHeight();
			setBackOnlyMode();
		}
		
		// 自动轮播计时
		this.nowMillis = System.currentTimeMillis();
		// Starting both stamps together means the first automatic advance comes 5 s after opening.
		this.lastActivityMillis = this.nowMillis;
		
		this.scrollOffset = 0;
	}
	
	/**
	 * Reports that the challenge area is available.
	 */
	public boolean isChallengeSupported()
	{
		return true;
	}
	
	/**
	 * Prepares a back-only "press back" message and hands control to rankService's forum view;
	 * unlike the other open methods it does not make this canvas current itself.
	 */
	public void openChallengeInfo()
	{
		// 界面更换前准备
		this.previousScreen = null;
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		
		this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
		this.scrollOffset = 0;
		
		// 组合对话内容
		this.messagePrefix = "> ";
		this.currentText = this.pressBackText;
		this.textView.setText
		( 
			this.messagePrefix + "%c0%" + this.currentText + "%c%" 
		);
		
		// [返回]
		setBackOnlyMode();
		
		// 打开挑战专区
		this.rankService.open
		(
			this, 
			this.billing.getGameId(), 
			this.billing.getCpId(), 
			this.billing.getChannel()
		);
		this.rankService.showForum();
	}
	
	/**
	 * Forwards the board names to rankService.setItems; the other two parameters are not read
	 * here.
	 */
	public void setRankBoards( String[] boardNames, int height, int rank )
	{
		this.rankService.setItems( boardNames );
	}
	
	/**
	 * Shows the best score with an upload description and upload and back labels; rankPage -2
	 * marks the upload as not yet started for the challenge handlers.
	 */
	public void showScoreSubmit( int board, int score )
	{
		// 界面更换前准备
		this.previousScreen = null;
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		this.display.setCurrent( this );	// 设本界面为当前界面
		
		// 准备上传
		this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
		this.scrollOffset = 0;
		this.bestScore = score;
		this.scoreBoard = board;
		
		// 组合对话内容
		this.rankPage = -2;
		this.messagePrefix = "> ";
		// Example: score 1200 gives the best-score label, 1200, a %n% break, then the upload
		// description from the text resource.
		this.currentText = 
			this.bestScoreLabel + this.bestScore + "%n%" + 
			lookupText( this.uploadDescText );
		this.textView.setText
		( 
			this.messagePrefix + "%c0%" + this.currentText + "%c%" 
		);
		
		// [上传/返回]
		setChallengeMode();
	}
	
	/**
	 * Requests the next leaderboard from rankService and enters state 10. loadRankTable runs at
	 * once with whatever data exists; while rankData stays null, updateRankLoad keeps polling
	 * until loading ends.
	 */
	public void openRankingView()
	{
		this.previousScreen = null;
		this.previousScreen = this.display.getCurrent();	// 保留之前界面
		this.display.setCurrent( this );				// 设本界面为当前界面
		this.messagePrefix = "> ";
		
		// 请求排行榜
		this.rankService.open
		(
			this, 
			this.billing.getGameId(), 
			this.billing.getCpId(), 
			this.billing.getChannel()
		);
		this.rankService.requestNext();
		
		// 装载当前排行榜数据
		loadRankTable();
		
		// 进入排行榜状态
		this.state = this.stateRank;
	}
	
	/**
	 * Only when enabled does tick() compare the live size with orientationMode.
	 */
	public void setOrientationCheck( boolean enabled )
	{
		this.orientationCheck = enabled;
	}
	
	/**
	 * Passes the line straight to textView.
	 */
	public void setLine( int index, String text )
	{
		this.textView.setLine( index, text );
	}
	
	/**
	 * Replaces textView's lines directly.
	 */
	public void setLines( String[] lines )
	{
		this.textView.setLines( lines );
	}
	
	/**
	 * Draws the view for the current state; idle and exit draw nothing beyond the background.
	 */
	protected void paint( Graphics g )
	{
		// The rotate prompt draws its own background from the live canvas size, which differs from
		// the constructor size once the device is turned.
		if ( this.state != this.stateRotate ) drawBackground( g );
		
		switch ( this.state )
		{
			case stateSending:
				// 状态3（发送计费点）{
				drawSendingView( g );
				break;
				// }
			case stateBackOnly:
				// 状态4（只能返回）{
				drawBackOnlyView( g );
				break;
				// }
			case stateSendCancel:
				// 状态5（可发送&取消）{
				drawSendCancelView( g );
				break;
				// }
			case stateConnect:
				// 状态6（连接&返回）{
				drawConnectView( g );
				break;
				// }
			case stateGallery:
				// 状态7（游戏推荐）{
				drawGalleryView( g );
				break;
				// }
			case stateBackView:
				// 状态8（只能返回）{
				drawBackView( g );
				break;
				// }
			case stateChallenge:
				// 状态9（上传&返回）{
				drawChallengeView( g );
				break;
				// }
			case stateRank:
				// 状态10（显示排行榜）{
				drawRankTable( g );
				break;
				// }
			case stateRotate:
				// 状态11（提醒用户旋转屏幕）{
				drawHelpView( g );
				break;
				// }
			default:
		}
	}
	
	/**
	 * Soft keys keep their raw code so they can be matched against leftKeyCode/rightKeyCode; every
	 * other key becomes a game action, so arrows and the matching number keys both arrive as UP,
	 * DOWN, LEFT or RIGHT.
	 */
	protected void keyPressed( int keyCode )
	{
		if ( 
			( keyCode == this.leftKeyCode ) || ( keyCode == this.rightKeyCode ) 
		)
		{
			// 软键保留原键码
			this.keyAction = keyCode;
		}
		else
		{
			this.keyAction = getGameAction( keyCode );
		}
	}
	
	/**
	 * The release is converted the same way as in keyPressed, so it can be compared with heldKey,
	 * which stores game actions.
	 */
	protected void keyReleased( int keyCode )
	{
		if ( 
			( keyCode != this.leftKeyCode ) && ( keyCode != this.rightKeyCode ) 
		)
		{
			// 非软键转为游戏动作
			keyCode = getGameAction( keyCode );
		}
		
		// 停止持续按键滚动
		if ( keyCode == this.heldKey )
		{
			// Velocity -1 goes to 0 on the next updateScroll (min(0, -1 + 2)) without moving, so a
			// key release stops scrolling immediately.
			this.heldKey = -1;
			this.scrollVelocity = -1;
		}
	}
	
	/**
	 * Only records the position; handleDrag applies the movement on the next tick.
	 */
	protected void pointerDragged( int x, int y )
	{
		// 即时更新触碰点
		this.pointerX = x;
		this.pointerY = y;
	}
	
	/**
	 * A tap in the bottom band within 8 px of a label's width counts as that soft key. Example:
	 * screenWidth 240, leftLabelWidth 24: x <= 32 hits the left label. With hand 0 the left label
	 * is confirm; otherwise it is back, so the key codes are mirrored too.
	 */
	protected void pointerPressed( int x, int y )
	{
		if ( y >= this.screenHeight - this.lineHeight )
		{
			// 点击软键区域
			if ( x <= this.leftLabelWidth + 8 )
			{
				if ( this.handedness == 0 )
					this.keyAction = this.leftKeyCode;
				else
					this.keyAction = this.rightKeyCode;
			}
			else if ( x >= this.screenWidth - this.rightLabelWidth - 8 )
			{
				if ( this.handedness == 0 )
					this.keyAction = this.rightKeyCode;
				else
					this.keyAction = this.leftKeyCode;
			}
		}
		
		// 记录当前位置
		this.pointerX = x;
		this.pointerY = y;
		
		// 初始触碰点记录
		this.pressX = x;
		this.pressY = y;
	}
	
	/**
	 * Releasing starts a fling when content is scrollable. pressY is moved to the pointer whenever
	 * a drag is applied, so the fling speed is twice the movement not yet consumed: a 15 px
	 * unapplied move gives velocity 30.
	 */
	protected void pointerReleased( int x, int y )
	{
		if ( this.contentHeight > this.viewportHeight )
		{
			// 松手后按拖动距离惯性滚动
			this.scrollVelocity = ( this.pressY - this.pointerY ) << 1;
		}
		
		// All pointer fields go back to -1 so handleDrag ignores them until the next press.
		this.pointerX = -1;
		this.pointerY = -1;
		this.pressX = -1;
		this.pressY = -1;
		
		// 停止持续按键滚动
		this.heldKey = -1;
	}
	
	/**
	 * Sends the pending action to the current state's handler, then clears keyAction so each press
	 * acts in exactly one tick; states without a handler drop the key.
	 */
	private void handleInput()
	{
		switch ( this.state )
		{
			case stateBackOnly:
				// 状态4、仅[返回]{
				handleBackOnlyInput();
				break;
				// }
			case stateSendCancel:
				// 状态5、[发送/取消]{
				handleSendCancelInput();
				break;
				// }
			case stateConnect:
				// 状态6、[连接/返回]{
				handleConnectInput();
				break;
				// }
			case stateGallery:
				// 状态7、游戏推荐{
				handleGalleryInput();
				break;
				// }
			case stateBackView:
				// 状态8、[返回]{
				handleBackViewInput();
				break;
				// }
			case stateChallenge:
				// 状态9、[上传/返回]{
				handleChallengeInput();
				break;
				// }
			case stateRank:
				// 状态10、显示排行榜{
				handleRankInput();
				break;
				// }
			default:
		}
		
		// 清除按键指令
		this.keyAction = -1;
	}
	
	/**
	 * Runs the per-tick update for the current state: scrolling for the text dialogs, polling for
	 * send, upload and ranking, and auto-advance for the carousel; state 8 has no update and stays
	 * still.
	 */
	private void advanceState()
	{
		switch ( this.state )
		{
			case stateSending:
				// 状态3（发送计费点）{
				updateSending();
				break;
				// }
			case stateBackOnly:
				updateBackOnly();
				break;
			case stateSendCancel:
				// 状态5（可发送&取消）{
				updateSendCancel();
				break;
				// }
			case stateConnect:
				// 状态6（连接&返回）{
				updateConnect();
				break;
				// }
			case stateGallery: 
				// 状态7（游戏推荐）{
				updateGalleryCycle();
				break;
				// }
			case stateChallenge:
				// 状态9（上传&返回）{
				updateChallenge();
				break;
				// }
			case stateRank:
				// 状态10（显示排行榜）{
				updateRankLoad();
				break;
				// }
			default:
		}
	}
	
	/**
	 * Fills the whole screen black, then paints the middle band in the background colour, leaving
	 * the top and bottom bands black for title and labels.
	 */
	private void drawBackground( Graphics g )
	{
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		
		g.setColor( this.colorBackground );
		// 顶部与底部各预留1行
		g.fillRect
		( 0, this.lineHeight, this.screenWidth, this.screenHeight - ( this.lineHeight << 1 ) );
	}
	
	/**
	 * Draws a 4 px track at the right edge with a thumb proportional to the visible fraction.
	 * Example: viewport 276, content 552, offset 138 gives a thumb offset of 69 px and a height of
	 * 276 * 276 / 552 + 1 = 139 px. Nothing is drawn when content fits.
	 */
	private void drawScrollBar( Graphics g )
	{
		if ( this.contentHeight <= this.viewportHeight ) return;
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		g.setColor( this.colorText );
		g.drawRect
		(
			this.screenWidth - 8, this.screenHeight - this.lineHeight - 4 - this.viewportHeight, 
			4, this.viewportHeight
		);
		g.fillRect
		( 
			this.screenWidth - 8, 
			this.screenHeight - this.lineHeight - 4 - this.viewportHeight 
				+ this.scrollOffset * this.viewportHeight / this.contentHeight, 
			4, 
			this.viewportHeight * this.viewportHeight / this.contentHeight + 1
		);
	}
	
	// textResource{
	private void loadTextResource()
	{
		// Any failure, including a missing resource, is swallowed and leaves textResource null,
		// which the open methods report as error 400.
		InputStream inStream = null;
		int count = 0;
		// Resource path inside the application archive.
		String filename = "/soco.bin";
		
		// 初始化
		this.textResource = null;
		
		try
		{
			// 统计文件字节数
			inStream = getClass().getResourceAsStream( filename ); 
			// The size is found by reading the whole stream once, then a fresh stream is opened
			// for the real read.
			while ( inStream.read() != -1 )
			{
				count++;
			}
			inStream.close();
			
			// 读入全部字节
			byte[] buffer = new byte[count];
			inStream = getClass().getResourceAsStream( filename ); 
			// readFully fills the buffer exactly, using the size counted above.
			new DataInputStream( inStream ).readFully( buffer );
			inStream.close();
			inStream = null;
			
			// 字节数组转为字符串（UTF-8）
			this.textResource = new String( buffer, "UTF-8" );
		}
		catch(Exception e) { }
	}
	
	/**
	 * Finds the first place the key text appears anywhere in the resource, skips the key plus one
	 * separator character, and returns the rest of that line trimmed; "" means no resource, no
	 * key, no match or an empty value. Example: "A_1=hello\r\nB=x" with key "A_1" yields "hello".
	 */
	public static String lookupText( String key )
	{
		// 记录key在文本资源里出现的位置
		int index = 0, end = 0;
		String result = "";
		if ( textResource == null || key == null )
			return result;
		
		// 是否找到这个指定项
		index = textResource.indexOf( key );
		if( index < 0 )
			return result;
		
		// 跳过键名及其后的分隔符
		index += key.length() + 1;
		
		// 取值至行尾（\r\n）
		end = textResource.indexOf( "\r\n", index );
		// With no "\r\n" after the value, the value runs to the end of the resource.
		if( end <= 0 )
			end = textResource.length();	// 最后1行
			
		// 行长度为0
		if( index == end )
			return result;
		
		// trim removes stray spaces and a lone '\r' or '\n' around the value.
		result = 
			textResource.substring( index, end ).trim();
			
		return result;
	}
	// }
	
	private void updateScroll()
	{
		// 持续按键滚动{
		if ( this.heldKey == Canvas.UP )
		{
			// 按键上键
			this.scrollVelocity = -this.lineHeight;
		}
		else
		if ( this.heldKey == Canvas.DOWN )
		{
			// 按键下键
			this.scrollVelocity = this.lineHeight;
		}
		else
		// }
		if ( this.scrollVelocity > 0 )
		{
			// 正摩擦力：非负
			this.scrollVelocity = 
				Math.max( 0, this.scrollVelocity - 2 );
		}
		else
		if ( this.scrollVelocity < 0 )
		{
			// 负摩擦力：非正
			this.scrollVelocity = 
				Math.min( 0, this.scrollVelocity + 2 );
		}
		
		// Applies the velocity and clamps to the content. Example: lineHeight 18 while holding
		// DOWN moves 18 px per tick; a fling of 10 moves 8, 6, 4, 2 px after friction on the
		// following ticks.
		if ( this.scrollVelocity < 0 )
		{
			// 向上滚动，不越过顶端
			this.scrollOffset = 
				Math.max( 0, this.scrollOffset + this.scrollVelocity );
		}
		else
		if ( this.scrollVelocity > 0 )
		{
			// 向下滚动，不越过底端
			this.scrollOffset = 
				Math.min
				( 
					this.contentHeight - this.viewportHeight, 
					this.scrollOffset + this.scrollVelocity 
				);
		}
	}
	
	/**
	 * Consumes pointer movement once per tick. Movement that is mostly vertical scrolls by the
	 * drag delta, but only when content overflows; mostly horizontal movement of at least
	 * dragThreshold becomes one LEFT or RIGHT action.
	 */
	private void handleDrag()
	{
		// 触摸拖动处理
		if (  
			( this.pointerX != this.pressX || this.pointerY != this.pressY )
			&& this.pressX >= 0
		)
		{
			// Ties count as horizontal, so a diagonal drag of equal sizes goes to the swipe
			// branch.
			if ( 
				Math.abs( this.pressY - this.pointerY ) > 
					Math.abs( this.pressX - this.pointerX ) 
			)
			{
				// 竖向拖动：滚动内容
				if ( this.contentHeight > this.viewportHeight )
				{
					if ( this.pointerY < this.pressY )
					{
						this.scrollOffset = 
							Math.min
							( 
								this.contentHeight - this.viewportHeight, 
								this.scrollOffset + this.pressY - this.pointerY 
							);
					}
					else
					if ( this.pointerY > this.pressY )
					{
						this.scrollOffset = 
							Math.max( 0, this.scrollOffset + this.pressY - this.pointerY );
					}
					// Dragging counts as activity, so the carousel does not advance while the user
					// scrolls by touch.
					this.lastActivityMillis = this.nowMillis;
					// Moving the reference point means the next tick applies only new movement,
					// not the whole drag again.
					this.pressX = this.pointerX;
					this.pressY = this.pointerY;
				}
			}
			else
			if ( Math.abs( this.pressX - this.pointerX ) >= this.dragThreshold )
			{
				// 横向拖动：视为向左/向右键
				if ( this.pointerX < this.pressX )
				{
					this.keyAction = Canvas.LEFT;	// 向左
				}
				else
				{
					this.keyAction = Canvas.RIGHT;	// 向右
				}
				// 每次按下只触发一次
				this.pressX = -1;
			}
		}
	}
	
	/**
	 * Polls the sender each tick and moves the dialog on when sending finishes or 30 s pass. The
	 * text view is then bottom-aligned so the newest line stays visible.
	 */
	private void updateSending()
	{
		// 更新时间戳；两次更新相隔1秒以上时顺延超时起点
		long previousMillis = this.nowMillis;
		this.nowMillis = System.currentTimeMillis();
		// A gap of a second or more between ticks, such as a pause while the system shows its own
		// screen, is added to the timeout start. Example: a 5 s pause pushes the start forward 5
		// s, so the pause does not count toward the 30 s.
		if ( this.nowMillis - previousMillis >= 1000L )
		{
			this.lastActivityMillis += this.nowMillis - previousMillis;
		}
		
		// 发送结束或超时
		if ( !this.billing.isSending() )
		{
			// smsSent is a static flag on SmsBilling set by the sending side; false here means the
			// send ended without success.
			if ( SmsBilling.smsSent == true )
			{
				// If messages remain for this point, the user is asked to continue with a new
				// prompt and send and cancel again; otherwise the dialog ends with back only.
				if ( this.billing.getSentCount( this.pendingIndex ) == 0 )
				{
					// 全部发送完毕，提示返回游戏
					this.messagePrefix += this.sendFinishText;
					// The final line is appended to the transcript, and the prefix is dropped
					// because this dialog takes no further steps.
					this.textView.setText( this.messagePrefix );
					
					// 切换模式[返回]
					this.messagePrefix = null;
					this.currentText = null;
					setBackOnlyMode();
				}
				else
				{
					// 仍有待发送，询问是否继续
					this.messagePrefix += this.sendDoneText + "%n%> ";
					this.currentText = null;
					// The new active line repeats billing's prompt for what is still to be sent,
					// followed by the continue question.
					this.currentText = 
						this.billing.buildPrompt( this.pendingIndex ) + this.continuePrompt;
					
					// "[发送/取消]"模式
					this.textView.setText
					( 
						this.messagePrefix + "%c0%" + this.currentText + "%c%" 
					);
					setSendCancelMode();
				}
			}
			else
			{
				// 切换模式[返回]
				this.messagePrefix += "%c1%发送失败，请检查网络（" + SmsBilling.lastError + "）%c%";
				// The red failure line includes SmsBilling.lastError in parentheses.
				this.textView.setText( this.messagePrefix );
				this.messagePrefix = null;
				this.currentText = null;
				setBackOnlyMode();
			}
			// 释放sender
			this.billing.clearSender();
		}
		else
		if ( this.nowMillis - this.lastActivityMillis >= this.timeoutMillis )
		{
			// 释放sender
			this.billing.clearSender();
			
			// 切换模式[返回]
			this.messagePrefix += this.connectTimeoutText;
			// On timeout the sender is released first, then the timeout line ends the transcript.
			this.textView.setText( this.messagePrefix );
			this.messagePrefix = null;
			this.currentText = null;
			setBackOnlyMode();
		}
		
		// 获取textView视图内容高度
		this.contentHeight = this.textView.getContentHeight();
		// Measured every tick because the text may have just changed; the width shrinks for the
		// scrollbar when needed.
		if ( this.contentHeight > this.viewportHeight )
		{
			this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
			this.contentHeight = this.textView.getContentHeight();
		}
		
		// 滚动到底部
		this.scrollOffset = 
			Math.max( 0, this.contentHeight - this.viewportHeight );
	}
	
	/**
	 * Draws the transcript while a send is running; no soft-key labels are drawn, so only the
	 * scroll bar and text appear.
	 */
	private void drawSendingView( Graphics g )
	{
		drawScrollBar( g );
		
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		// The text starts at the top when it fits and is aligned to the bottom of the viewport
		// when it does not. Example: screen 320, lineHeight 18, content 400 gives min(22, 320 - 22
		// - 400) = -102, so the last line ends at 298.
		this.textView.paint( g, 4, 
			Math.min
			( 
				this.lineHeight + 4,
				this.screenHeight - this.lineHeight - 4 - this.textView.getContentHeight() 
			) 
		);
	}
	
	/**
	 * Records the back label's width on the side where it is drawn (right for hand 0, left
	 * otherwise) for pointerPressed's hit test.
	 */
	private void setBackOnlyMode()
	{
		if ( this.handedness == 0 )
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		else
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
		// Back-only dialogs scroll by keys, drag and fling through updateBackOnly.
		this.state = this.stateBackOnly;
	}
	
	private void updateBackOnly()
	{
		updateScroll();
	}
	
	private void drawBackOnlyView( Graphics g )
	{
		drawScrollBar( g );
		
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		// The text is shifted up by scrollOffset; the clip keeps it inside the content area.
		this.textView.paint( g, 4, this.lineHeight + 4 - this.scrollOffset );
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		if ( this.handedness == 0 )
		{
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel, 2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	/**
	 * Back exits; up and down set heldKey only when the content overflows, so short messages
	 * ignore scroll keys.
	 */
	private void handleBackOnlyInput()
	{
		// 状态4、仅[返回]{
		handleDrag();
		if ( this.keyAction == this.rightKeyCode )
		{
			this.state = this.stateExit;
		} 
		else
		if ( this.contentHeight > this.viewportHeight )
		{
			if ( this.keyAction == Canvas.KEY_NUM2 || this.keyAction == Canvas.UP )
			{
				this.heldKey = Canvas.UP;
			}
			else
			if ( this.keyAction == Canvas.KEY_NUM8 || this.keyAction == Canvas.DOWN )
			{
				this.heldKey = Canvas.DOWN;
			}
		}
		// }
	}
	
	/**
	 * Measures the send and cancel labels for tap testing, placing send on the confirm side.
	 */
	private void setSendCancelMode()
	{
		if ( this.handedness == 0 )
		{
			this.leftLabelWidth = this.font.stringWidth( this.sendLabel );
			this.rightLabelWidth = this.font.stringWidth( this.cancelLabel );
		}
		else
		{
			this.leftLabelWidth = this.font.stringWidth( this.cancelLabel );
			this.rightLabelWidth = this.font.stringWidth( this.sendLabel );
		}
		this.state = this.stateSendCancel;
	}
	
	private void updateSendCancel()
	{
		updateScroll();
	}

	/**
	 * The send label appears only once the text is scrolled to its end, the same test
	 * handleSendCancelInput uses. Example: content 400, viewport 276: send shows once scrollOffset
	 * reaches 124.
	 */
	private void drawSendCancelView( Graphics g )
	{
		drawScrollBar( g );
		
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		this.textView.paint( g, 4, this.lineHeight + 4 - this.scrollOffset );
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		if ( this.handedness == 0 )
		{
			// 发送（滚动到底部后才显示）
			if ( 
				this.textView.getContentHeight() - this.viewportHeight <= this.scrollOffset
			)
			{
				g.drawString(this.sendLabel, 
					2, this.screenHeight - 2,
					Graphics.BOTTOM | Graphics.LEFT);
			}
			// 取消
			g.drawString(this.cancelLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			// 取消
			g.drawString(this.cancelLabel,
				2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
			// 发送（滚动到底部后才显示）
			if ( 
				this.textView.getContentHeight() - this.viewportHeight <= this.scrollOffset 
			)
			{
				g.drawString(this.sendLabel, 
					this.screenWidth - 2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}
	
	private void handleSendCancelInput()
	{
		// 状态5、[发送/取消]{
		handleDrag();
		// A confirm press before the text is fully scrolled does nothing, so the price text must
		// be scrolled to its end before sending.
		if ( this.keyAction == this.leftKeyCode )
		{
			// 按确认软键
			if ( 
				this.textView.getContentHeight() - this.viewportHeight <= this.scrollOffset 
			)
			{
				// 开始发送
				this.billing.startSending( this.pendingIndex );
				// The price prompt moves into the transcript, and the sending notice becomes the
				// active line.
				this.messagePrefix +=  
					this.currentText + "%n%" + "> ";
				this.currentText = null;
				this.currentText = this.sendingText;
				this.textView.setText
				(
					this.messagePrefix + "%c0%" + this.currentText + "%c%"
				);
				this.state = this.stateSending;
				
				// 超时计时起点
				this.lastActivityMillis = System.currentTimeMillis();
				// Both stamps start equal, so updateSending's gap check begins from zero.
				this.nowMillis = this.lastActivityMillis;
			}
		}
		else
		if ( this.keyAction == this.rightKeyCode ) 
		{
			// 按返回软键
			this.state = this.stateExit;
		}
		else
		if ( this.contentHeight > this.viewportHeight )
		{
			if ( this.keyAction == Canvas.KEY_NUM2 || this.keyAction == Canvas.UP )
			{
				this.heldKey = Canvas.UP;
			}
			else
			if ( this.keyAction == Canvas.KEY_NUM8 || this.keyAction == Canvas.DOWN )
			{
				this.heldKey = Canvas.DOWN;
			}
		}
		// }
	}
	
	/**
	 * Measures the connect and back labels for tap testing, placing connect on the confirm side.
	 */
	private void setConnectMode()
	{
		if ( this.handedness == 0 )
		{
			this.leftLabelWidth = this.font.stringWidth( this.connectLabel );
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		}
		else
		{
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
			this.rightLabelWidth = this.font.stringWidth( this.connectLabel );
		}
		this.state = this.stateConnect;
	}
	
	private void updateConnect()
	{
		updateScroll();
	}
	
	/**
	 * Draws the centred title in the top band, then the scrolled text, the scroll bar and both
	 * labels.
	 */
	private void drawConnectView( Graphics g )
	{
		// 画标题
		g.setFont( this.font );
		g.setColor( this.colorText );
		g.drawString(this.gameCenterTitle, 
			this.screenWidth >> 1, 2,
			Graphics.TOP | Graphics.HCENTER);
		
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		this.textView.paint( g, 4, this.lineHeight + 4 - this.scrollOffset );
		
		drawScrollBar( g );
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		if ( this.handedness == 0 )
		{
			g.drawString(this.connectLabel, 
				2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel, 
				2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.connectLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * Confirm opens the game center and ends the application through notifyDestroyed, so no exit
	 * state or callback follows; back exits normally.
	 */
	private void handleConnectInput()
	{
		handleDrag();
		// 状态6、[连接/返回]{
		if ( this.keyAction == this.leftKeyCode )
		{
			// [连接]
			this.gallery.openGameCenter();
			
			// 退出程序
			this.midlet.notifyDestroyed();
		}
		else
		if ( this.keyAction == this.rightKeyCode )
		{
			// [返回]
			this.state = this.stateExit;
		} 
		else
		if ( this.contentHeight > this.viewportHeight )
		{
			if ( this.keyAction == Canvas.KEY_NUM2 || this.keyAction == Canvas.UP )
			{
				this.heldKey = Canvas.UP;
			}
			else
			if ( this.keyAction == Canvas.KEY_NUM8 || this.keyAction == Canvas.DOWN )
			{
				this.heldKey = Canvas.DOWN;
			}
		}
		// }
	}
	
	/**
	 * Measures the download and back labels for tap testing and enters the carousel state.
	 */
	private void setDownloadMode()
	{
		if ( this.handedness == 0 )
		{
			this.leftLabelWidth = this.font.stringWidth( this.downloadLabel );
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		}
		else
		{
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
			this.rightLabelWidth = this.font.stringWidth( this.downloadLabel );
		}
		this.state = this.stateGallery;
	}
	
	/**
	 * Advances to the next game after 5 s without scrolling, when there is more than one. Example:
	 * 3 entries at index 2 wrap to (2 + 1) % 3 = 0.
	 */
	private void updateGalleryCycle()
	{
		// 每5秒自动切换推荐游戏
		this.nowMillis = System.currentTimeMillis();
		
		updateScroll();
		// Any remaining scroll velocity restarts the timer, so the page never changes while it is
		// moving.
		if ( this.scrollVelocity != 0 )
		{
			// 滚动中，重新计时
			this.lastActivityMillis = this.nowMillis;
		}
		if ( 
			this.gallery.getRecCount() > 1 
			&& this.nowMillis - this.lastActivityMillis >= 5000L
		)
		{
			this.lastActivityMillis = this.nowMillis;
			this.galleryIndex = ( this.galleryIndex + 1 ) % this.gallery.getRecCount();
			
			// 游戏简介
			this.currentText = this.gallery.getRecDesc( this.galleryIndex );
			// The width is restored before setting the new description, since the previous entry
			// may have narrowed it for a scrollbar.
			this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
			this.textView.setText( this.currentText );
			
			// 游戏图片
			this.referenceImage = null;		// 释放内存
			this.referenceImage = this.gallery.getRecImage( this.galleryIndex );
	
			// 获取内容高度
			this.contentHeight = this.textView.getContentHeight() + ( this.lineHeight << 1 );
			
			if ( this.referenceImage != null )
			{
				this.contentHeight += this.lineHeight + 4 + this.referenceImage.getHeight();
			}
			if ( this.contentHeight > this.viewportHeight )
			{
				this.contentHeight -= this.textView.getContentHeight();
				this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
				this.contentHeight += this.textView.getContentHeight();
			}
			this.scrollOffset = 0;
		}
	}
	
	/**
	 * Draws the name, a divider, an optional picture heading with picture and divider, then the
	 * description heading and text, all shifted by scrollOffset. The vertical steps match the
	 * contentHeight sum in openIntroView.
	 */
	private void drawGalleryView( Graphics g )
	{
		// 分割线宽度
		int windowWidth;
		
		if ( this.contentHeight > this.viewportHeight )
		{
			// 有滚动条时留出滚动条宽度
			windowWidth = this.screenWidth - 16;
		}
		else
		{
			windowWidth = this.screenWidth - 8;
		}
		
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		// 游戏名称
		g.setColor( this.colorYellow );
		// The first row starts at the top of the content area, shifted up by the scroll amount.
		int currentY = this.lineHeight + 4 - this.scrollOffset;
		g.drawString(this.gallery.getRecName(this.galleryIndex), 
			6, currentY + 1, 
			Graphics.TOP | Graphics.LEFT);
		currentY += this.lineHeight;
		// 分割线
		g.setColor( this.colorText );
		g.fillRect( 4, currentY, windowWidth, 1 );
		
		g.setColor( this.colorYellow );
		
		if ( this.referenceImage != null )
		{
			// 图片
			g.drawString(this.referenceLabel, 
				6, currentY + 1,
				Graphics.TOP | Graphics.LEFT);
			// The heading advances lineHeight + 2, and the picture below advances its height + 2;
			// the sum matches the lineHeight + 4 + picture height used for contentHeight.
			currentY += this.lineHeight + 2;
			g.drawImage(this.referenceImage, 
				6, currentY + 1,
				Graphics.TOP | Graphics.LEFT);
			currentY += this.referenceImage.getHeight() + 2;
			// 分割线
			g.setColor( this.colorText );
			g.fillRect( 4, currentY, windowWidth, 1 );
			g.setColor( this.colorYellow );
		}
		
		g.drawString(this.introLabel, 
			6, currentY + 1,
			Graphics.TOP | Graphics.LEFT);
		currentY += this.lineHeight + 2;
		// The description is painted below the headings, so its wrapped height is what varies
		// between entries.
		this.textView.paint( g, 4, currentY );
		
		drawScrollBar( g );
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		// 画推荐游戏序号
		if ( this.gallery.getRecCount() > 1 )
		{
			// Example: the second of five entries shows "2/5" centred between the labels.
			String metaText = 
				"" + (this.galleryIndex + 1) + "/" + this.gallery.getRecCount();
			this.font.stringWidth( metaText );
			g.drawString(metaText, 
				this.screenWidth >> 1,
				this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		}
		if ( this.handedness == 0 )
		{
			g.drawString(this.downloadLabel, 
				2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel,
				2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(this.downloadLabel,
				this.screenWidth - 2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * Confirm opens the selected recommendation and ends the application; back exits; left and
	 * right change entries only when there are two or more; up and down set heldKey when the
	 * content overflows.
	 */
	private void handleGalleryInput()
	{
		handleDrag();
		// 状态7、游戏推荐{
		if ( this.keyAction == this.leftKeyCode )
		{
			// [下载]
			this.gallery.openRecommendation( this.galleryIndex );
			
			// 退出程序
			this.midlet.notifyDestroyed();
		}
		else
		if ( this.keyAction == this.rightKeyCode )
		{
			// [返回]
			this.referenceImage = null;
			// The picture reference is dropped before leaving the carousel.
			this.state = this.stateExit;
		}
		else
		if ( 
			this.keyAction == Canvas.KEY_NUM4 || this.keyAction == Canvas.LEFT 
			|| this.keyAction == Canvas.KEY_NUM6 || this.keyAction == Canvas.RIGHT 
		)
		{
			// 方向键切换推荐游戏
			if ( this.gallery.getRecCount() > 1 )
			{
				// Left wraps backwards without going negative. Example: index 0 with 4 entries
				// gives (0 + 4 - 1) % 4 = 3.
				if ( this.keyAction == Canvas.KEY_NUM6 || this.keyAction == Canvas.RIGHT )
				{
					// [向右]
					this.galleryIndex = 
						( this.galleryIndex + 1 ) % this.gallery.getRecCount();
				}
				else
				if ( this.keyAction == Canvas.KEY_NUM4 || this.keyAction == Canvas.LEFT )
				{
					// [向左]
					this.galleryIndex = 
						( this.galleryIndex + this.gallery.getRecCount() - 1 ) 
							% this.gallery.getRecCount();
				}
				
				// 游戏简介
				this.currentText = this.gallery.getRecDesc( this.galleryIndex );
				// textView is cleared and restored to full width before the new description is
				// wrapped.
				this.textView.clear();
				this.textView.setSize( this.screenWidth - 8, this.viewportHeight );
				this.textView.setText( this.currentText );
				
				// 游戏图片
				this.referenceImage = null;		// 释放内存
				this.referenceImage = this.gallery.getRecImage( this.galleryIndex );
				
				// 获取内容高度
				this.contentHeight = this.textView.getContentHeight() + ( this.lineHeight << 1 );
				if ( this.referenceImage != null )
				{
					this.contentHeight += this.lineHeight + 4 + this.referenceImage.getHeight();
				}
				if ( this.contentHeight > this.viewportHeight )
				{
					this.contentHeight -= this.textView.getContentHeight();
					this.textView.setSize( this.screenWidth - 16, this.viewportHeight );
					this.contentHeight += this.textView.getContentHeight();
				}
				
				// 重新计时
				this.lastActivityMillis = this.nowMillis;
				
				// 回到顶部并停止滚动
				this.scrollOffset = 0;
				// Stopping the velocity keeps a fling from the previous entry from scrolling the
				// new one.
				this.scrollVelocity = 0;
			}
		}
		else
		if ( this.contentHeight > this.viewportHeight )
		{
			if ( this.keyAction == Canvas.KEY_NUM2 || this.keyAction == Canvas.UP )
			{
				this.heldKey = Canvas.UP;
			}
			else
			if ( this.keyAction == Canvas.KEY_NUM8 || this.keyAction == Canvas.DOWN )
			{
				this.heldKey = Canvas.DOWN;
			}
		}
		// }
	}
	
	/**
	 * The confirm label depends on rankPage: upload at -2, challenge area at 0, and no confirm
	 * width updated at any other value, such as -1 while uploading.
	 */
	private void setChallengeMode()
	{
		if ( this.handedness == 0 )
		{
			if ( this.rankPage == -2 )
				this.leftLabelWidth = this.font.stringWidth( this.uploadLabel );
			else
			if ( this.rankPage == 0 )
				this.leftLabelWidth = this.font.stringWidth( this.challengeLabel );
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		}
		else
		{
			if ( this.rankPage == -2 )			
				this.rightLabelWidth = this.font.stringWidth( this.uploadLabel );
			else
			if ( this.rankPage == 0 )
				this.rightLabelWidth = this.font.stringWidth( this.challengeLabel );
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
		}
		this.state = this.stateChallenge;
	}
	
	/**
	 * While rankPage is -1, polls the upload; when loading stops, rankPage becomes 0 (enabling the
	 * challenge-area key) and the active line shows the server's response, or the
	 * connection-cancelled text when there is none.
	 */
	private void updateChallenge()
	{
		// 上传中，等待完成
		if ( this.rankPage == -1 )
		{
			if ( this.rankService.isLoading() == false )
			{
				// 上传结束
				this.rankPage = 0;
				if ( this.rankService.getResponse() != null )
				{
					this.currentText = null;
					
					// 显示服务器返回信息
					this.currentText = this.rankService.getResponse();
					this.textView.setText
					( 
						this.messagePrefix + "%c0%" + this.currentText + "%c%" 
					);
				}
				else
				{
					// 无返回信息：网络连接已取消
					this.currentText = this.connectCancelText;
					this.textView.setText
					( 
						this.messagePrefix + "%c0%" + this.currentText + "%c%" 
					);
				}
			}
		}
	}
	
	/**
	 * Draws the bottom-aligned text with no scroll bar, then the back label and, depending on
	 * rankPage, the upload or challenge-area label.
	 */
	private void drawChallengeView( Graphics g )
	{
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		this.textView.paint
		( 
			g, 4, 
			Math.min
			( 
				this.lineHeight + 4,
				this.screenHeight - this.lineHeight - 4 - this.textView.getContentHeight() 
			) 
		);
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		if ( this.handedness == 0 )
		{
			if ( this.rankPage == -2 )
			{
				g.drawString(this.uploadLabel, 
					2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.LEFT);
			}
			else
			if ( this.rankPage == 0 )
			{
				g.drawString(this.challengeLabel, 
					2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.LEFT);
			}
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel, 
				2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.LEFT);
			if ( this.rankPage == -2 )
			{
				g.drawString(this.uploadLabel, 
					this.screenWidth - 2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.RIGHT);
			}
			else
			if ( this.rankPage == 0 )
			{
				g.drawString(this.challengeLabel, 
					this.screenWidth - 2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}
	
	/**
	 * Confirm at rankPage -2 starts the upload and at 0 opens the forum; at -1 confirm is ignored
	 * until the upload finishes. Back exits in every case.
	 */
	private void handleChallengeInput()
	{
		// 状态9、[上传/返回]{
		if ( this.keyAction == this.leftKeyCode )
		{
			if ( this.rankPage == -2 )
			{
				// 开始上传
				this.rankService.open
				(
					this, 
					this.billing.getGameId(), 
					this.billing.getCpId(), 
					this.billing.getChannel()
				);
				// The board and score captured by showScoreSubmit are sent here.
				this.rankService.uploadScore
				( this.scoreBoard, this.bestScore );
				
				// The standard viewport is restored, since the ranking view may have shrunk it by
				// one band.
				this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
				this.messagePrefix +=  
					this.currentText + "%n%" + "> ";
				this.currentText = null;
				this.currentText = this.updatingRankText;
				this.textView.setText
				(
					this.messagePrefix + "%c0%" + this.currentText + "%c%"
				);
				
				// 上传中
				this.rankPage = -1;
				// The transcript is shown from the top again.
				this.scrollOffset = 0;
			}
			else
			if ( this.rankPage == 0 )
			{
				// 进入挑战专区，设置"[返回]"模式
				this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
				this.scrollOffset = 0;
				
				// 组合对话内容
				this.messagePrefix = "> ";
				this.currentText = this.pressBackText;
				this.textView.setText
				( 
					this.messagePrefix + "%c0%" + this.currentText + "%c%" 
				);
				
				// [返回]
				setBackOnlyMode();
				
				// rankService takes over after this canvas has switched to the back-only message.
				this.rankService.showForum();
			}
		}
		else
		if ( this.keyAction == this.rightKeyCode ) 
		{
			// 按返回软键
			this.state = this.stateExit;
		}
		// }
	}
	
	/**
	 * Like setBackOnlyMode, but enters state 8, which has no scrolling.
	 */
	private void setBackViewMode()
	{
		if ( this.handedness == 0 )
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		else
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
		this.state = this.stateBackView;
	}
	
	/**
	 * Bottom-aligns the text as in drawSendingView and draws only the back label.
	 */
	private void drawBackView( Graphics g )
	{
		// 画文本
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		this.textView.paint
		( 
			g, 4, 
			Math.min
			( 
				this.lineHeight + 4,
				this.screenHeight - this.lineHeight - 4 - this.textView.getContentHeight() 
			) 
		);
			
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		if ( this.handedness == 0 )
		{
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel, 
				2, this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	/**
	 * Only the back key is handled; no drag or scroll input is read in this state.
	 */
	private void handleBackViewInput()
	{
		// 状态8、[返回]{
		if ( this.keyAction == this.rightKeyCode ) 
		{
			// 按返回软键
			this.state = this.stateExit;
		}
		// }
	}
	
	/**
	 * Loads the pairs for rankPage and lays out three columns. Each column is as wide as its
	 * widest entry or heading, and the leftover width is split into two equal gaps. Example: width
	 * 232 with columns 20, 30 and 60 gives a gap of 61, with centres at 14, 100 and 206.
	 */
	private void loadRankTable()
	{
		int rankWidth, scoreWidth, nameWidth;
		
		rankWidth = this.font.stringWidth( this.rankLabel );
		scoreWidth = this.font.stringWidth( this.scoreLabel );
		nameWidth = this.font.stringWidth( this.nicknameLabel );
		
		// 每两项为一行：分数、昵称
		this.rankData = this.rankService.splitResponse( this.rankPage );
		int counts = 0;
		if ( this.rankData == null )
		{
			counts = 0;
		}
		else
		{
			counts = this.rankData.length;
		}
		
		// 表格宽度（有滚动条时留出滚动条宽度）
		int realWidth;
		// Rows are counts / 2; a trailing unpaired entry adds no row.
		this.contentHeight = ( counts >> 1 ) * this.lineHeight;
		if ( this.contentHeight > this.viewportHeight )
		{
			realWidth = this.screenWidth - 16;
		}
		else
		{
			realWidth = this.screenWidth - 8;
		}
		
		// 计算各列最大宽度
		for ( int z = counts >> 1; z > 0; z-- )
		{
			// Rank numbers run from 1 to the row count; the widest one is measured.
			rankWidth = Math.max
			(
				rankWidth, 
				this.font.stringWidth( "" + z + "" )
			);
		}
		// Scores sit at even indices, and null entries are skipped.
		for ( int z = counts - 2; z >= 0; z-=2 )
		{
			if ( this.rankData[z] != null )
			scoreWidth = Math.max
			(
				scoreWidth, 
				this.font.stringWidth( this.rankData[z] )
			);
		}
		// Names sit at odd indices.
		for ( int z = counts - 1; z >= 0; z-=2 )
		{
			if ( this.rankData[z] != null )
			nameWidth = Math.max
			(
				nameWidth, 
				this.font.stringWidth( this.rankData[z] )
			);
		}
		
		// The gap never falls below 2 px, so oversized columns still stay apart.
		int spacing = 
			Math.max
			( 
				2,
				( realWidth - rankWidth - scoreWidth - nameWidth ) >> 1 
			);
		
		// 各列中心横坐标
		this.rankColumnX = 4 + ( rankWidth >> 1 );
		this.scoreColumnX = 4 + rankWidth + spacing + ( scoreWidth >> 1 );
		this.nameColumnX = 
			4 + rankWidth + scoreWidth + ( spacing << 1 ) + ( nameWidth >> 1 );
		
		// Each newly loaded page starts at the top.
		this.scrollOffset = 0;
		
		// The label widths change here without changing state, so the ranking view's tap areas
		// match its challenge-area and back labels.
		if ( this.handedness == 0 )
		{
			this.leftLabelWidth = this.font.stringWidth( this.challengeLabel );
			this.rightLabelWidth = this.font.stringWidth( this.backLabel );
		}
		else
		{
			this.leftLabelWidth = this.font.stringWidth( this.backLabel );
			this.rightLabelWidth = this.font.stringWidth( this.challengeLabel );
		}
	}
	
	/**
	 * While no table is loaded, polls rankService. On success it shrinks the viewport by one band
	 * for the page counter and shows page 0, or error 404 if there is no first board. On failure
	 * it appends the response to the transcript and shows it with back only.
	 */
	private void updateRankLoad()
	{
		// 等待排行榜加载完成
		if ( this.rankData == null )
		{
			if ( this.rankService.isLoading() == false )
			{
				// isFinished distinguishes a completed fetch from one that ended without data.
				if ( this.rankService.isFinished() == true )
				{
					// 底部多留一行显示页码
					this.viewportHeight = 
						this.screenHeight - this.lineHeight * 3 - 8;
					
					// No row is highlighted on a new load.
					this.selectedRow = -1;
					
					this.rankPage = 0;
					// A missing first board means there is nothing to list.
					if ( 
						this.rankService.getItem( this.rankPage ) == null 
					)
					{
						this.messagePrefix = "> ";
						this.currentText = this.error404Text;
						this.textView.setText
						( 
							this.messagePrefix + "%c0%" + this.currentText + "%c%" 
						);
						
						// [返回]
						setBackViewMode();
						this.scrollOffset = 0;
					}
					else
					{
						loadRankTable();
					}
				}
				else
				{
					// The service's response is shown as the last line of the transcript.
					this.messagePrefix += this.rankService.getResponse();
					this.textView.setText( this.messagePrefix );
					
					// [返回]
					setBackViewMode();
				}
			}
		}
		
		// Scrolling continues every tick, also while loading.
		updateScroll();
	}
	
	/**
	 * Draws the board name (or a default title) in the top band, a fixed header row and divider,
	 * the rows scrolled beneath the header, the scroll bar, a page counter and the labels.
	 */
	private void drawRankTable( Graphics g )
	{
		int realWidth;
		if ( this.contentHeight > this.viewportHeight )
			realWidth = this.screenWidth - 16;
		else
			realWidth = this.screenWidth - 8;
		
		g.setFont( this.font );
		g.setColor( this.colorText );
		if ( this.rankService.getItem( this.rankPage ) != null )
		{
			g.drawString(this.rankService.getItem( this.rankPage ), 
				this.screenWidth >> 1,
				2,
				Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			g.drawString(this.rankTitle, 
				this.screenWidth >> 1,
				2,
				Graphics.TOP | Graphics.HCENTER);
		}
		
		// 表头
		g.setClip( 4, this.lineHeight + 4, this.screenWidth - 8, this.viewportHeight );
		
		g.setColor( this.colorYellow );
		int currentY = this.lineHeight + 4;
		g.drawString(this.rankLabel, 
			this.rankColumnX, currentY + 1,
			Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.scoreLabel, 
			this.scoreColumnX, currentY + 1,
			Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.nicknameLabel, 
			this.nameColumnX, currentY + 1,
			Graphics.TOP | Graphics.HCENTER);
		
		// 分割线
		g.setColor( this.colorText );
		g.fillRect( 4, currentY + this.lineHeight, realWidth, 1 );
		
		// The clip starts below the header, so scrolled rows slide under it while the header stays
		// put.
		g.setClip( 4, currentY + this.lineHeight, this.screenWidth - 8, this.viewportHeight );
		// currentY starts at the header row; each row adds lineHeight before drawing, so the first
		// data row sits just below the header.
		currentY -= this.scrollOffset;
		
		// 数据按逆序存放，从末尾开始画
		if ( this.rankData != null )
		{
			// Iterating from the last pair makes it rank 1. Example: 10 entries give z = 4 first,
			// shown as rank 5 - 4 = 1 in display row 4 - z = 0.
			for ( 
				int z = ( this.rankData.length >> 1 ) - 1; 
				z >= 0; 
				z--
			)
			{
				currentY += this.lineHeight;
				
				// 选中行高亮
				if ( ( ( this.rankData.length >> 1 ) - 1 - z == this.selectedRow ) )
					g.setColor( this.colorYellow );
				else
					g.setColor( this.colorText );
				
				// A row with a null score is left blank but still takes its line, because currentY
				// has already advanced.
				if ( this.rankData[z << 1] != null )
				{
					g.drawString
					( 
						"" + ( ( this.rankData.length >> 1 ) - z ) + "",
						this.rankColumnX, currentY + 1,
						Graphics.TOP | Graphics.HCENTER
					);
					g.drawString
					( 
						this.rankData[z << 1],
						this.scoreColumnX, currentY + 1,
						Graphics.TOP | Graphics.HCENTER
					);
					if ( this.rankData[( z << 1 ) + 1] != null )
						g.drawString
						( 
							this.rankData[( z << 1 ) + 1],
							this.nameColumnX, currentY + 1,
							Graphics.TOP | Graphics.HCENTER
						);
				}
			}
		}
		
		drawScrollBar( g );
		
		// 画软键标签
		g.setClip( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
		g.setColor( this.colorText );
		// 画排行榜页码
		if ( this.rankService.getItemCount() > 1 )
		{
			g.setColor( this.colorText );
			String metaText = 
				"" + ( this.rankPage + 1 ) + "/" + this.rankService.getItemCount();
			this.font.stringWidth( metaText );
			
			g.drawString(metaText, 
				this.screenWidth >> 1,
				this.screenHeight - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		}
		
		if ( this.handedness == 0 )
		{
			// The challenge-area label appears only after a finished fetch, matching the condition
			// handleRankInput checks.
			if ( this.rankService.isFinished() == true )
			{
				g.drawString(this.challengeLabel, 
					2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.LEFT);
			}
			g.drawString(this.backLabel, 
				this.screenWidth - 2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			g.drawString(this.backLabel, 
				2, this.screenHeight - 2, 
				Graphics.BOTTOM | Graphics.LEFT);
			if ( this.rankService.isFinished() == true )
			{
				g.drawString(this.challengeLabel, 
					this.screenWidth - 2, this.screenHeight - 2, 
					Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}
	
	/**
	 * Left and right cycle through boards with wraparound when there are two or more, reload the
	 * table and clear the highlight. The confirm key opens the forum only after a finished fetch,
	 * back exits, and up and down set heldKey when the table overflows.
	 */
	private void handleRankInput()
	{
		handleDrag();
		// 状态10、排行榜{
		if ( 
			( this.keyAction == Canvas.KEY_NUM6 ) || ( this.keyAction == Canvas.RIGHT ) 
			|| ( this.keyAction == Canvas.KEY_NUM4 ) || ( this.keyAction == Canvas.LEFT )
		)
		{
			// 方向键切换排行榜
			if ( this.rankService.getItemCount() > 1 )
			{
				if 
				( 
					( this.keyAction == Canvas.KEY_NUM6 ) 
					|| ( this.keyAction == Canvas.RIGHT )
				)
				{
					// [向右]
					this.rankPage = 
						( this.rankPage + 1 ) % this.rankService.getItemCount();
				}
				else
				if 
				( 
					( this.keyAction == Canvas.KEY_NUM4 ) 
					|| ( this.keyAction == Canvas.LEFT )
				)
				{
					// [向左]
					this.rankPage = 
						( this.rankPage + this.rankService.getItemCount() - 1 ) 
							% this.rankService.getItemCount();
				}
				
				this.selectedRow = -1;
				// loadRankTable recomputes the columns for the new board's entries.
				loadRankTable();
				this.scrollOffset = 0;
			}
		}
		
		// This check is separate from the arrow branch above, but keyAction holds one value, so at
		// most one of them acts.
		if ( this.keyAction == this.leftKeyCode )
		{
			// [挑战专区]
			if ( this.rankService.isFinished() == true )
			{
				// 设置"[返回]"模式
				this.viewportHeight = this.screenHeight - ( this.lineHeight << 1 ) - 8;
				this.scrollOffset = 0;
				// 组合对话内容
				this.messagePrefix = "> ";
				this.currentText = this.pressBackText;
				this.textView.setText
				( 
					this.messagePrefix + "%c0%" + this.currentText + "%c%" 
				);
				// [返回]
				setBackOnlyMode();
				
				this.rankService.showForum();
			}
		}
		else
		if ( this.keyAction == this.rightKeyCode ) 
		{
			// 按返回软键
			this.state = this.stateExit;
		}
		else
		if ( this.contentHeight > this.viewportHeight )
		{
			if ( this.keyAction == Canvas.KEY_NUM2 || this.keyAction == Canvas.UP )
			{
				this.heldKey = Canvas.UP;
			}
			else
			if ( this.keyAction == Canvas.KEY_NUM8 || this.keyAction == Canvas.DOWN )
			{
				this.heldKey = Canvas.DOWN;
			}
		}
		// }
	}
	
	// 屏幕方向提示{
	private void drawHelpView( Graphics g )
	{
		// The live canvas size is used, since this view appears when it differs from the
		// constructor size; helpTextView was sized with the dimensions swapped to fit it.
		int width  = this.getWidth(), height = this.getHeight();
		
		g.setClip( 0, 0, width, height );
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, width, height );
		
		g.setColor( this.colorBackground );
		
		// 顶部与底部各预留1行
		g.fillRect
		( 
			0, this.lineHeight, 
			width, height - ( this.lineHeight << 1 ) 
		);
		
		g.setFont( this.font );
		
		this.helpTextView.paint
		( 
			g, 4, 
			this.lineHeight + 4
		);
	}
	// }
}
