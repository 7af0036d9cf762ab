// Stand-in for the exocr ID-card recognition SDK (outside SDK that can't be had here): the result
// of reading one side of a Chinese ID card, handed back as a Parcelable (extra
// "exocr.idcard.scanResult"). type 1 is the front (name, sex "男"/"女", nation, birth, address,
// cardnum), otherwise the back (office, validdate "yyyyMMdd-yyyyMMdd"). There is no recognition
// engine here: the host hands the "recognised" result to the capture screen (widget/cardocr/
// CardOcrCaptureActivity, extra card_ocr_result_intent), which fills its form from it.
package exocr.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

public class EXIDCardResult implements Parcelable {

    /** 1 = 正面，2 = 背面。 */
    public int type;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardnum;
    public String office;
    public String validdate;

    public EXIDCardResult() {
    }

    private EXIDCardResult(Parcel in) {
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birth = in.readString();
        address = in.readString();
        cardnum = in.readString();
        office = in.readString();
        validdate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(cardnum);
        dest.writeString(office);
        dest.writeString(validdate);
    }

    public static final Parcelable.Creator<EXIDCardResult> CREATOR = new Parcelable.Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    @Override
    public String toString() {
        return type == 1
                ? "EXIDCardResult[front " + name + ", " + sex + ", " + nation + ", " + birth + ", " + address + ", " + cardnum + "]"
                : "EXIDCardResult[back " + office + ", " + validdate + "]";
    }
}
