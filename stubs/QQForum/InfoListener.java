// Stand-in for the QQ forum SDK's QQForum.InfoListener, which cannot be had: ForumInfoLoader implements it
// and calls none of its members.
package QQForum;

public interface InfoListener {
}
