/*
 * Runs SecurityUtil's start-up step, then prints what four SecurityUtil jobs return: an HTML
 * escape, a rich-text clean, an SSRF check without connection and a masking in the LOG scenario.
 */
import com.alibaba.security.SecurityUtil;
import com.alibaba.security.mask.DataType;
import com.alibaba.security.mask.Scenario;

/**
 * Calls a few SecurityUtil jobs and prints what they return.
 */
public class Example {

    public static void main(String[] args) {
        SecurityUtil.initialize();
        System.out.println(SecurityUtil.escapeHtml("<a href='x'>&</a>"));
        System.out.println(SecurityUtil.richtext("<p onclick=\"x()\">hi<script>bad()</script></p>"));
        System.out.println(SecurityUtil.checkSSRFWithoutConnection("http://127.0.0.1/"));
        System.out.println(SecurityUtil.maskData(DataType.MOBILE, Scenario.LOG, "13812345678"));
    }
}
