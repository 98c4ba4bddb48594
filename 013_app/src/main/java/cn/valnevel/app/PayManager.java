/*
 * Sends a fixed text by SMS as a payment and keeps the payment progress as one int in the record
 * store "payRecode". pay sends once and, depending on the stored state, writes a retry marker and
 * sends again, or moves that marker to the done marker. sendSms opens a message connection, sends,
 * and maps the outcome to a byte code. The constructor reads ints from a bundled resource, and
 * when a second resource is missing, sendSms calls exitGame on the canvas before sending.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PayManager {
    private static final String smsPort = String.valueOf(1060000000);
    /**
     * These are the stored state codes: 101 after a retry send, 102 when payment is done;
     * readPayState gives -1 when there is no record or the read fails.
     */
    private int retryState = 101;
    private int doneState = 102;
    private String configValue = null;
    public int state;
    static final String promptText;
    static final String[] hints = {"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};

    private static String promptLabel = "开心MM连连看";

    static {
        StringBuffer buffer;
        buffer = new StringBuffer("如果按支付后,直接转到用户取消页面,请按下面步骤设置:");
        buffer.append("^完全退出游戏,");
        buffer.append("然后游戏->").append(promptLabel);
        buffer.append("->右软键更多->权限->信息功能->选择'每次询问',");
        buffer.append("再重新打开'").append(promptLabel).append("'就可以付费,并进行游戏.");
        buffer.append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650");
        promptText = buffer.toString();
    }

    public PayManager() {
        // loadConfig sets configValue from the first int it reads. If the resource is missing or
        // any of the three reads fails, str is null and configValue is replaced with "NOFILE".
        String str = loadConfig();
        if (str == null) {
            configValue = "NOFILE";
        }
    }

    private String loadConfig() {
        String str = null;
        InputStream is = getClass().getResourceAsStream("/w.w");
        DataInputStream dis = new DataInputStream(is);
        if (is != null) {
            try {
                configValue = String.valueOf(dis.readInt());
                // The result has the form G<first>W<second>PS<third>, from three ints read in
                // order.
                str = new StringBuffer().append("G").append(configValue).append(
                        "W").append(dis.readInt()).append("PS").append(dis.
                        readInt()).toString();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    dis.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return str;
    }


    public final byte sendPayment(byte payState) {
        // payState is not used, so every call sends the same text to smsPort.
        return sendSms(smsPort, "PAY_CODE");
    }

    /**
     * Returns 0 on success, or else the nonzero code from sendSms.
     */
    public final byte pay(byte payID) {
        byte ok = sendPayment((byte)0x0e);
        if (ok != 0) {
            return ok;
        }

        // The second send happens only when the stored state is neither 101 nor 102, for example
        // -1 on a first purchase: 101 is written, then it sends again.
        if (ok == 0 && readPayState() != 101 && readPayState() != 102) {
            writePayState(retryState);
            // 重试
            ok = sendPayment((byte)0x0e);
        }

        if (ok != 0) {
            return ok;
        }

        // Straight after the retry path writes 101, this promotes it to 102 in the same call. A
        // stored 101 from an earlier call is also promoted here without a resend.
        if (ok == 0 && readPayState() == 101) {
            // 成功
            writePayState(doneState);
        }
        return 0;
    }

    private byte sendSms(String sNumber, String sMessage) {
        MessageConnection c = null;
        // Result codes: 0 when sent, 1 on SecurityException, 2 (the starting value) on
        // IOException, and -1 on any other exception.
        int result = 2;

        InputStream is = this.getClass().getResourceAsStream("/u.u");
        DataInputStream dis = new DataInputStream(is);

        // When the resource exists, one int is read and then discarded, and the number and text
        // are set to the same constants already in use.
        if (is != null) {
            try {
                dis.readInt();
                sMessage = "PAY_CODE";
                sNumber = "1060000000";
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    dis.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        } else {
            GameMIDlet.canvas.exitGame();
        }
        try {
            String address = "sms://" + sNumber;
            c = (MessageConnection) Connector.open(address);
            TextMessage tm = (TextMessage) c.newMessage(MessageConnection.
                                                        TEXT_MESSAGE);
            tm.setAddress(address);
            tm.setPayloadText(sMessage);
            c.send(tm);

            result = 0;
        } catch (SecurityException e) {
            result = 1;
            // 用户取消
            System.out.println("SEND_USERCANCLE");
        } catch (IOException e) {
            System.out.println("SEND_FAIL");
        } catch (Exception e) {
            System.out.println("SEND_NOREC");
            result = -1;
        } finally {

            // Closing in finally releases the connection whether the send succeeded or threw.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        return (byte) result;
    }

    private static int readPayState() {
        int state = -1;
        try {
            // Opening with create set to true makes an empty store if there is none, so a first
            // run reads -1. The state lives in record 1.
            RecordStore rs = RecordStore.openRecordStore("payRecode", true);
            if (rs.getNumRecords() > 0) {
                byte[] bytes = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);

                state = dis.readInt();
                dis.close();
                bais.close();
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return state;
    }

    private static void writePayState(int state) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(state);
            dos.flush();
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("payRecode", true);
            // Record 1 is overwritten if any record exists; otherwise the first record is added,
            // and in a new store it gets id 1, which is the record readPayState reads.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            baos.close();
            dos.close();
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
