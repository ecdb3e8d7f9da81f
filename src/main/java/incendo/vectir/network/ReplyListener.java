package incendo.vectir.network;

/**
 * Callback for each Reply, registered through NetworkClient.addListener.
 */
public abstract interface ReplyListener
{
	public abstract void onReply(Reply reply);
}
