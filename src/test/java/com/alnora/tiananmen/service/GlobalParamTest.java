/*
 * Checks what the GlobalParam singleton reads from the installed pack: spots by type and by id,
 * point tags, the last coordinate, routes, and each spot's files, JSON and XML. Routes come from
 * static calls that follow the routes file on every call: rewriting the file changes the next
 * result, and deleting it empties both lists.
 */
package com.alnora.tiananmen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SpotPlace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalParamTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	/**
	 * FileWriter uses the platform's default charset; the route text written below is plain ASCII,
	 * so that does not change what is read.
	 */
	private static void write(String path, String text) throws Exception {
		FileWriter w = new FileWriter(path);
		w.write(text);
		w.close();
	}

	@Test
	public void loadsThePack() {
		GlobalParam gp = GlobalParam.getInstance();
		// Type 0 gives all five spots, 1000 gives four of them, and 2 gives the two halls in pack
		// order; a type that no spot has gives an empty list rather than null.
		assertEquals(5, gp.getSpotPlaces(0).size());
		assertEquals(4, gp.getSpotPlaces(1000).size());
		List<SpotPlace> halls = gp.getSpotPlaces(2);
		assertEquals("tam03", halls.get(0).getFoldername());
		assertEquals("tam04", halls.get(1).getFoldername());
		assertEquals(0, gp.getSpotPlaces(99).size());
		// Upper-case TAM01 finds the same spot that other tests look up as tam01, so ids are
		// matched without regard to case.
		SpotPlace gate = gp.getSpotPlaceForId("TAM01");
		assertEquals("天安门城楼", gate.getName());
		assertEquals(39.908692, gate.getLat(), 1e-9);
		assertEquals("TAMCL", gate.getPinHeadName());
		assertNull(gp.getSpotPlaceForId("nope"));
		// only the spot with a recorded narration has a point tag
		assertEquals(1, gp.pointTagList.size());
		assertEquals("tam01", gp.getPointTag("tam01").getFoldername());
		assertNull(gp.getPointTag("tam02"));
		// On a freshly installed pack no last coordinate is known.
		assertNull(GlobalParam.getLastCoord());

		List<Route> routes = GlobalParam.getRouteListNew();
		assertEquals(2, routes.size());
		assertEquals("Classic line", routes.get(0).getName());
		assertEquals(Arrays.asList("国家博物馆", "人民英雄纪念碑"), routes.get(1).getList());
		// getRouteList gives each route as a list of stop names, here the first route's three
		// stops.
		assertEquals(Arrays.asList("天安门城楼", "人民英雄纪念碑", "人民大会堂"), GlobalParam.getRouteList().get(0));
	}

	@Test
	public void routesWithoutTitleOrFile() throws Exception {
		write(DefinitionAdv.SUMMERPALACE_ROUTES_FILE,
				"<routes><route><spot>a</spot></route><route TITLE=\"B\"><spot>b &amp; d</spot><spot>c</spot></route></routes>");
		List<Route> routes = GlobalParam.getRouteListNew();
		// A route with no TITLE attribute gets an empty name, not null.
		assertEquals("", routes.get(0).getName());
		assertEquals("B", routes.get(1).getName());
		// a name that the parser hands over in pieces stays one stop
		assertEquals(Arrays.asList("b & d", "c"), routes.get(1).getList());

		new File(DefinitionAdv.SUMMERPALACE_ROUTES_FILE).delete();
		// With no routes file, both calls give empty lists instead of failing.
		assertEquals(0, GlobalParam.getRouteListNew().size());
		assertEquals(0, GlobalParam.getRouteList().size());
	}

	@Test
	public void spotFilesAndFallbacks() throws Exception {
		GlobalParam gp = GlobalParam.getInstance();
		SpotPlace gate = gp.getSpotPlaceForId("tam01");
		// the TTS brief wins over the brief; without it the brief; without both nothing
		assertTrue(gate.getSpotTtsBriefContext().startsWith("天安门城楼, Tiananmen Gate, the gate"));
		SpotPlace monument = gp.getSpotPlaceForId("tam02");
		assertTrue(monument.getSpotTtsBriefContext().startsWith("人民英雄纪念碑, The Monument"));
		// Deleting the brief file leaves this spot with no TTS brief and no brief, which is the
		// last fallback.
		new File(monument.getSpotBriefPath()).delete();
		assertEquals("", monument.getSpotTtsBriefContext());

		assertEquals(Arrays.asList("tam01_1.jpg"), gate.getSpotImageList());
		// Image names in the JSON are relative to the spot's folder, so they start with
		// ../yhy_spots/thumb/.
		assertEquals("{\"Info\":[{\"name\":\"../yhy_spots/thumb/tam01_1.jpg\"}]}", gate.getImageListJson());
		assertTrue(new File(gate.getSpotAudioPath()).exists());
		// The radius appears in the JSON as the string "60.0", while lat and lng are plain
		// numbers.
		assertEquals("{\"name\":\"天安门城楼\",\"lat\":39.908692,\"lng\":116.397477,\"radius\":\"60.0\",\"type\":1,"
				+ "\"id\":\"tam01\",\"IsUser\":0,\"audio\":\"1\",\"text\":\"1\",\"Img\":\"0\",\"icon\":\"marker_spot.png\"}",
				gate.getJson());
		// facilities show no name
		assertTrue(gp.getSpotPlaceForId("wc01").getJson().startsWith("{\"name\":\"\","));
		// The XML separates elements with \r\n, which this check depends on.
		assertTrue(gate.getXML().contains("<folder>tam01</folder>\r\n<longitude>116.397477</longitude>"));
	}
}
