/*
 * Checks how Eventdata reads the server's replies. It first works against the running CenterServer
 * with cases made by ReportSeed, then against fixed XML bodies served through serverAnswering. The
 * fixed bodies cover cases the server never sends: indentation, a truncated document and an empty
 * message.
 */
package cn.com.ixvelor.popmanage.data;

import static org.junit.Assert.*;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.bean.Feedbackbean;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;

import java.util.ArrayList;

import org.junit.Test;

public class ReplyParsingTest extends AppTestBase {

	// Rule: queryMsglist replies update only changed states (prompt "1"); unknown ids change nothing.
	@Test
	public void queryMsglistReply() throws Exception {
		String msgid = ReportSeed.newCase(app, "q", "13900000709");
		Eventdata data = new Eventdata(app);
		ReportSeed.report(app, "fid709", null, msgid, "2024-01-01 10:00:00", "0", "0", "q", "");
		// Before the case is dealt with, both the unknown id and the new case give false.
		assertFalse(data.getState("t2-none;"));
		assertFalse(data.getState(msgid + ";"));
		// Dealing stage 5 changes the case on the server. The next getState reports a change and
		// stores state "2" with prompt "1" in the history row. Asking again gives false, since the
		// stored state now matches.
		server.dealMsg(msgid, "5", "结案了");
		assertTrue(data.getState(msgid + ";t2-none;"));
		assertEquals("2", data.getMsgInfo("fid709").getState());
		assertEquals("1", data.getMsgInfo("fid709").getPrompt());
		assertFalse(data.getState(msgid + ";"));
	}

	// Rule: queryMsg replies give the stages' labels, results and a last entry with the pictures; a refused reply gives nothing.
	@Test
	public void queryMsgReply() throws Exception {
		Eventdata data = new Eventdata(app);
		assertTrue(data.getDealresult("t2-none").isEmpty());
		String msgid = ReportSeed.newCase(app, "q", "13900000710");
		// Seven stages dealt in order give seven entries in that order, and an eighth entry with a
		// null picture path follows them.
		String[] stages = { "1", "2", "3", "4", "5", "6", "7" };
		for (String s : stages) {
			server.dealMsg(msgid, s, "r" + s);
		}
		ArrayList<Feedbackbean> got = data.getDealresult(msgid);
		String labels = "";
		for (int i = 0; i < stages.length; i++) {
			labels += got.get(i).getMsgstate() + "/" + got.get(i).getMsgdealresult() + ",";
		}
		assertEquals("受理阶段/r1,派遣阶段/r2,处理阶段/r3,审核阶段/r4,结案/r5,值班长阶段/r6,作废/r7,", labels);
		assertEquals(8, got.size());
		assertNull(got.get(7).getPicpath());
	}

	// Issues 30, 24, 33: an indented queryMsg reply, a reply cut short, a reply with an empty message.
	@Test
	public void indentedCutAndEmptyReplies() throws Exception {
		Eventdata data = new Eventdata(app);
		// Whitespace between elements must not reach the values. One stage gives two entries, as
		// the eighth entry does above.
		serverAnswering("<root>\n <result>\n  <resultCode>1</resultCode>\n </result>\n <eventMsg>\n  <msgstate>2</msgstate>\n"
				+ "  <msgdealresult>r2</msgdealresult>\n </eventMsg>\n</root>", () -> {
			ArrayList<Feedbackbean> got = data.getDealresult("m30");
			assertEquals(2, got.size());
			assertEquals("派遣阶段/r2", got.get(0).getMsgstate() + "/" + got.get(0).getMsgdealresult());
		});
		MsginfoBean sent = new MsginfoBean();
		sent.setMsgid("m24");
		// A body cut off before it ends makes sendcontent return an empty string.
		serverAnswering("<root><result><resultCode>1</resultCode>", () -> assertEquals("", data.sendcontent(sent)));
		// resultCode 1 with an empty resultMessage still counts as success for sendMdiainfo.
		serverAnswering("<root><result><resultCode>1</resultCode><resultMessage></resultMessage></result></root>",
				() -> assertTrue(data.sendMdiainfo("m33", "1", "a.jpg")));
	}
}
