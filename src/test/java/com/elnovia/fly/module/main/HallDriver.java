package com.elnovia.fly.module.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.elnovia.fly.AppDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/** Puts users and tasks on the stand-in with the requests the app sends (API.md), straight over HTTP. */
public abstract class HallDriver extends AppDriver {

    private static final byte[] IMG = png();

    /** Posts name/value pairs (a byte[] value is a file part) as multipart; returns the reply's data. */
    protected String post(String[] sid, String path, Object... parts) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            if (sid[0] != null) {
                c.setRequestProperty("Cookie", sid[0]);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < parts.length; i += 2) {
                boolean file = parts[i + 1] instanceof byte[];
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                        + (file ? "; filename=\"p.png\"" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(file ? (byte[]) parts[i + 1] : String.valueOf(parts[i + 1]).getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write("--b0--\r\n".getBytes(StandardCharsets.UTF_8));
            c.getOutputStream().write(out.toByteArray());
            String cookie = c.getHeaderField("Set-Cookie");
            if (cookie != null) {
                sid[0] = cookie.split(";")[0];
            }
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (reply.get("code").getAsInt() != 1000) {
                throw new AssertionError(path + ": " + reply);
            }
            return reply.get("data").getAsString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A session of the user (created at its first login). */
    protected String[] session(String mobile) {
        String[] sid = {null};
        post(sid, "/api/sms/code/send", "mobile", mobile, "captcha", "", "biz", "login", "type", "1");
        post(sid, "/api/login", "mobile", mobile, "password", server.lastSmsCode(mobile));
        return sid;
    }

    /** The user, an approved farmer; returns its session. */
    protected String[] farmer(String mobile) {
        String[] sid = session(mobile);
        post(sid, "/api/farmerCert/addFarmerCert", "cardFacePhote", IMG, "cardBackPhote", IMG, "cardHandPhote", IMG);
        server.approveFarmer(mobile);
        return sid;
    }

    /** The farmer releases a task (0 % first payment, 3 photos) at "province-city-district"; it is approved. */
    protected long release(String[] farmer, String address) {
        String pics = post(farmer, "/api/image/uploads", "file", IMG, "file", IMG, "file", IMG).replaceAll("[\\[\\]\"]", "");
        LocalDate day = LocalDate.now();
        post(farmer, "/api/route/task/manage/task/release", "enrollEndTime", date(day.plusDays(1)),
                "jobStartTime", date(day.plusDays(5)), "jobEndTime", date(day.plusDays(6)), "jobAddress", address,
                "cropType", 10, "area", "100.0", "unitPrice", 1500, "percentage", 0, "totalPrice", 150000,
                "firstPayment", 0, "uavModel", "0", "picUrls", pics, "extraIds", "");
        server.approveTask(server.lastTaskId());
        return server.lastTaskId();
    }

    /** Task rows of a list (headers and footers left out). */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end. */
    protected void toEnd(ListView list) {
        list.setSelection(rows(list));
        settle(200);
        list.scrollListBy(list.getHeight());
        settle(200);
    }

    /** Taps the shown row of the list (an item of a popup list too) that holds the text. */
    protected void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, text) != null) {
                if (!row.performClick()) {
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                }
                settle(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Pulls the list's refresh layout down. */
    protected void pull(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user, an approved pilot; returns its session. */
    protected String[] pilot(String mobile) {
        String[] sid = session(mobile);
        post(sid, "/api/pilotCert/addPilotCert", "fullName", "张三", "idCardNumber", "320101199001011234", "sex", 1,
                "age", 30, "address", "江苏省-南京市-江宁区", "phone", mobile, "uavType", "1", "hasExp", 1,
                "homeworkAcres", 1, "cardFacePhote", IMG, "cardBackPhote", IMG, "cardHandPhote", IMG,
                "aopaFacePhote", IMG, "aopaBackPhote", IMG);
        server.approvePilot(mobile);
        return sid;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    private static String date(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }
}
