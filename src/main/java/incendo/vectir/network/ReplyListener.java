package incendo.vectir.network;

/**
 * Callback for each Reply, registered through NetworkClient.setReplyListener.
 */
public abstract interface ReplyListener
{
	public abstract void onReply(Reply paramReply);
}
