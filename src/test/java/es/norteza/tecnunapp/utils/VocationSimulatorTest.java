/*
 * Checks VocationSimulator's scores with worked answers, and its Parcelable round trip. Arguments
 * are the seven subjects, then the four aptitudes, in the order answers() prints them.
 */
package es.norteza.tecnunapp.utils;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VocationSimulatorTest {

	@Test
	public void equalAnswersGiveEqualScoresButForOrganization() {
		VocationSimulator simulator = new VocationSimulator(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
		// With all answers 5, industrial, teleco, design and bio each give 50, and organization
		// gives 1050/22 ≈ 47.73. The overall score is their mean, (200 + 47.73) / 5 ≈ 49.55. The
		// getters are read only after calcVocation has run.
		assertEquals((4 * 50 + 1050 / 22.0) / 5, simulator.calcVocation(), 1e-9);
		assertEquals(50, simulator.getIndustrialVocation(), 1e-9);
		assertEquals(50, simulator.getTelecoVocation(), 1e-9);
		assertEquals(50, simulator.getDesignVocation(), 1e-9);
		assertEquals(50, simulator.getBioVocation(), 1e-9);
		assertEquals(1050 / 22.0, simulator.getOrganizationVocation(), 1e-9);
	}

	@Test
	public void eachDegreeWeighsItsOwnSubjects() {
		// Biology alone at 10 gives bio 400/22.5 ≈ 17.78 and adds nothing to industrial or teleco.
		VocationSimulator biology = new VocationSimulator(0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0);
		assertEquals(400 / 22.5, biology.calcBioVocation(), 1e-9);
		assertEquals(0, biology.calcIndustrialVocation(), 1e-9);
		assertEquals(0, biology.calcTelecoVocation(), 1e-9);

		// Business alone at 10 weighs into three degrees: organization 450/22 ≈ 20.45, industrial
		// 150/23.5 ≈ 6.38 and design 100/22.5 ≈ 4.44.
		VocationSimulator business = new VocationSimulator(0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0);
		assertEquals(450 / 22.0, business.calcOrganizationVocation(), 1e-9);
		assertEquals(150 / 23.5, business.calcIndustrialVocation(), 1e-9);
		assertEquals(100 / 22.5, business.calcDesignVocation(), 1e-9);
	}

	@Test
	public void parcelKeepsEveryAnswerAndScore() {
		VocationSimulator simulator = new VocationSimulator(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0);
		// Scores are computed first, so the parcel carries computed scores and not only answers.
		simulator.calcVocation();
		Parcel parcel = Parcel.obtain();
		simulator.writeToParcel(parcel, 0);
		// Rewinds the parcel so that the copy reads from the start of what was written.
		parcel.setDataPosition(0);
		VocationSimulator copy = VocationSimulator.CREATOR.createFromParcel(parcel);

		assertEquals("1 2 3 4 5 6 7 8 9 10 0", answers(copy));
		// A delta of 0 asks for exactly the same doubles.
		assertEquals(simulator.getIndustrialVocation(), copy.getIndustrialVocation(), 0);
		assertEquals(simulator.getTelecoVocation(), copy.getTelecoVocation(), 0);
		assertEquals(simulator.getDesignVocation(), copy.getDesignVocation(), 0);
		assertEquals(simulator.getOrganizationVocation(), copy.getOrganizationVocation(), 0);
		assertEquals(simulator.getBioVocation(), copy.getBioVocation(), 0);
	}

	private static String answers(VocationSimulator s) {
		return s.getPhysics() + " " + s.getMath() + " " + s.getDrawing() + " " + s.getChemistry() + " "
				+ s.getBusiness() + " " + s.getComputer() + " " + s.getBiology() + " " + s.getCreativity()
				+ " " + s.getPerseverance() + " " + s.getTechCuriosity() + " " + s.getRecoveryCap();
	}
}
