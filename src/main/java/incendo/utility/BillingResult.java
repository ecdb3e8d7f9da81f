package incendo.utility;

/**
 * Outcome of a billing call: the store's response code and a message.
 */
public final class BillingResult {
	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
