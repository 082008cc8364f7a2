/**
 * Stand-in for the SMS billing service of the original game (SEND_SMS_EVENT), which does not
 * exist here. It sends nothing and answers "unpaid", so the event's @no block runs. Only a
 * test's own call to setPaid may change the answer.
 */
public class SmsService {
	private static boolean paid;

	static boolean send(int price, String hint) {
		return paid;
	}

	static void setPaid(boolean answer) {
		paid = answer;
	}
}
