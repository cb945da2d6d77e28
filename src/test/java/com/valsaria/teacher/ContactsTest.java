/*
 * Opens the third cell of the teacher's grid and checks the class contacts screen. The list groups
 * students under letter headers, and a student row shows the name, the address and one entry per
 * family member. Tapping that entry's call button starts a call to its number. Choosing another
 * class in the spinner replaces the rows.
 */
package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsaria.huayoutong.teacher.apply.ClassContactsActivity;
import com.valsaria.view.R;

import org.junit.Test;

/** The contacts helper: a class's students by letter, with their families to call. */
public class ContactsTest extends TeacherTest {
	@Test
	public void listsAClassByLetterAndCalls() {
		openCell(teacher(), 2);
		ClassContactsActivity a = next(ClassContactsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		// Seven rows are three letter headers plus four students, as the comment below lists, so
		// position 0 is the L header and position 1 is 李小明.
		waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		// L 李小明, W 王乐乐, Z 张小红 赵小刚
		View header = list.getAdapter().getView(0, null, list), li = list.getAdapter().getView(1, null, list);
		assertEquals("L", text(header, R.id.text_first_char_hint));
		assertEquals("李小明 阳光小区1栋101", text(li, R.id.content) + " " + text(li, R.id.address));
		View mother = ((LinearLayout) li.findViewById(R.id.cellphone)).getChildAt(0);
		assertEquals("妈妈:李小明妈妈 13800000002", text(mother, R.id.name) + " " + text(mother, R.id.number));
		mother.findViewById(R.id.call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// Action and data are joined into one string so a single assertion checks both.
		assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getData());

		// another class's contacts replace these
		((Spinner) a.findViewById(R.id.class_spinner)).setSelection(1);
		waitFor("the other class", () -> list.getAdapter().getCount() == 2);
		assertEquals("陈小乐", text(list.getAdapter().getView(1, null, list), R.id.content));
	}
}
