// Stands in for the app's backend (which can't be had): one account, as the server keeps it.
package stubserver;

public class User {
    public final String userId;
    public final String phone;
    public String password;
    public String nickName;
    public String points = "0";
    public String avatarUrl = "";

    // One-key entry state (blueku): the company the user joined and the check-in progress.
    /** checkinCode of the company in seed "corps", or null. */
    public String corpCheckinCode;
    public String acceptOffer = "0";
    public String checkinComplete = "0";
    /** Day the user joined the company (epoch ms), 0 when not yet. */
    public long checkinTime;
    /** URL of the stored face photo of the ID card, or "". */
    public String idcardFaceUrl = "";
    public String personalInfoProvided = "0";
    public String educationProvided = "0";
    public String careerProvided = "0";
    public String idcardInfoProvided = "0";

    User(String userId, String phone, String password) {
        this.userId = userId;
        this.phone = phone;
        this.password = password;
        this.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
    }

    /** Share of the four entry sections filled in, as the portal shows it ("75%"). */
    public String completion() {
        int n = 0;
        for (String f : new String[]{personalInfoProvided, educationProvided, careerProvided, idcardInfoProvided}) {
            if ("1".equals(f)) {
                n++;
            }
        }
        return (n * 25) + "%";
    }
}
