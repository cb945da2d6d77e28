package com.valsaria.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsaria.huayoutong.photo_album.PhotoAlbumActivity;
import com.valsaria.huayoutong.teacher.apply.TeacherAlbumActivity;
import com.valsaria.view.R;

import org.junit.Test;

/** The grid's album cell, and the teacher album screen that nothing starts but runs from its intent. */
public class AlbumCellTest extends TeacherTest {
	@Test
	public void albumCellOpensThePhotoAlbum() {
		openCell(teacher(), 6);
		nextStarted(PhotoAlbumActivity.class);
	}

	@Test
	public void teacherAlbumRunsFromItsIntent() {
		TeacherAlbumActivity a = start(TeacherAlbumActivity.class);
		assertEquals("相册管理", text(a, R.id.tv_titleName));
		click(a, R.id.ll_back);
		assertTrue(a.isFinishing());
	}
}
