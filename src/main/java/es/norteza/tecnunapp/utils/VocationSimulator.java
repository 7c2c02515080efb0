/*
 * Holds eleven integer aptitude scores and derives five vocation scores from them, each a fixed
 * weighted sum of all eleven divided by its own constant. Each calc method stores its result in
 * the matching field and also returns it, and calcVocation refreshes all five and returns their
 * mean. The vocation getters return 0 until the matching calc method or setter has run, unless the
 * values came in through a Parcel. The class is Parcelable: it writes the eleven scores and then
 * the five results, and the private Parcel constructor must read them back in that same order.
 */
package es.norteza.tecnunapp.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VocationSimulator implements Parcelable {

	
	/**
	 * Weights for calcTelecoVocation; its other weights are written inline. With every score 1 the
	 * weighted sum is 240, and 240 / 24 = 10.
	 */
	private static final int TELECO_MATH = 50;
	private static final int TELECO_PHYSICS = 50;
	
	private static final double TELECO_DIV = 24;
	
	/**
	 * With every score 1 the organization sum is 210, giving 210 / 22 ≈ 9.55.
	 */
	private static final int ORG_MATH = 30;
	private static final int ORG_PHYSICS = 35;
	private static final int ORG_COMPUTER = 25;
	private static final int ORG_CREATIVITY = 15;
	private static final double ORG_DIV = 22;
	
	/**
	 * With every score 1 the design sum is 225, and 225 / 22.5 = 10.
	 */
	private static final int DESIGN_MATH = 30;
	private static final int DESIGN_PHYSICS = 35;
	private static final int DESIGN_CREATIVITY = 35;
	private static final int DESIGN_DRAWING = 40;
	private static final double DESIGN_DIV = 22.5;
	
	/**
	 * With every score 1 the bio sum is 225, and 225 / 22.5 = 10.
	 */
	private static final int BIO_MATH = 30;
	private static final int BIO_PHYSICS = 35;
	private static final int BIO_CREATIVITY = 15;
	private static final int BIO_PERSEVERANCE = 30;
	private static final int BIO_RECOVERYCAP = 20;
	private static final int BIO_TECHCURIOSITY = 20;
	private static final int BIO_CHEMISTRY = 15;
	private static final int BIO_BIOLOGY = 40;
	private static final double BIO_DIV = 22.5;
	
	/**
	 * These eleven weights cover every score, with biology weighted 0. With every score 1 they add
	 * to 235, and 235 / 23.5 = 10.
	 */
	private static final int IND_MATH = 45;
	private static final int IND_PHYSICS = 45;
	private static final int IND_PERSEVERANCE = 30;
	private static final int IND_RECOVERYCAP = 25;
	private static final int IND_TECHCURIOSITY = 20;
	private static final int IND_DRAWING = 20;
	private static final int IND_COMPUTER = 15;
	private static final int IND_CREATIVITY = 15;
	private static final int IND_BUSINESS = 15;
	private static final int IND_CHEMISTRY = 5;
	private static final int IND_BIOLOGY = 0;
	private static final double IND_DIV = 23.5;
	
	
	
	private static final String LOG_TAG = "NortezaApp - VocationSimulator";
	
	
	
	/**
	 * The argument order is physics, math, drawing, chemistry, business, computer, biology,
	 * creativity, perseverance, techCuriosity, recoveryCap, and callers passing values by position
	 * must keep it. The five vocation results keep their default 0 until they are calculated.
	 */
	public VocationSimulator (int _physics, int _math, int _draw, int _chemistry, int _business, int _computer, int _biology,
							int _creativity, int _perseverance, int _techcuriosity, int _recoveryCap) {
		this.physics = _physics;
		this.math = _math;
		this.drawing = _draw;
		this.chemistry = _chemistry;
		this.business = _business;
		this.computer = _computer;
		this.biology = _biology;
		this.creativity = _creativity;
		this.perseverance = _perseverance;
		this.techCuriosity = _techcuriosity;
		this.recoveryCap = _recoveryCap;
	}
	
	public VocationSimulator () {
		this.physics = 0;
		this.math = 0;
		this.drawing = 0;
		this.chemistry = 0;
		this.business = 0;
		this.computer = 0;
		this.biology = 0;
		this.creativity = 0;
		this.perseverance = 0;
		this.techCuriosity = 0;
		this.recoveryCap = 0;
		this.industrialVocation = 0;
		this.telecoVocation = 0;
		this.designVocation = 0;
		this.organizationVocation = 0;
		this.bioVocation = 0;
	}
	
	/**
	 * Logs all inputs, then computes the sum in int arithmetic; only the final division by IND_DIV
	 * is done in double, so the result keeps its fraction. For physics 8, math 6 and every other
	 * score 0 it gives (360 + 270) / 23.5 ≈ 26.81.
	 */
	public double calcIndustrialVocation () {
		Log.e(LOG_TAG, "physics = " + physics + " math = " + math + " drawing = " + drawing);
		Log.e(LOG_TAG,"chemistry = " + chemistry +" business = " +business + " computer = " + computer); 
		Log.e(LOG_TAG,"biology = " + biology +" creativity = " + creativity + " perseverance = "  + perseverance);			
		Log.e(LOG_TAG,"techCuriosity = " + techCuriosity + " recoveryCap = "+ recoveryCap);
		this.industrialVocation = (physics * IND_PHYSICS + math * IND_MATH + drawing * IND_DRAWING +
								  chemistry * IND_CHEMISTRY + business * IND_BUSINESS + computer * IND_COMPUTER + 
								  biology * IND_BIOLOGY + creativity * IND_CREATIVITY + 
								  perseverance * IND_PERSEVERANCE + techCuriosity * IND_TECHCURIOSITY +
								  recoveryCap * IND_RECOVERYCAP) / IND_DIV; 
	
		return this.industrialVocation;
	}
	
	/**
	 * Drawing, chemistry and biology carry weight 0, so they never change this score.
	 */
	public double calcTelecoVocation () {
		this.telecoVocation = (physics * TELECO_PHYSICS + math * TELECO_MATH + drawing * 0 +
				  			   chemistry * 0 + business * 10 + computer * 40 + 
				  			   biology * 0 + creativity * 15 + 
				  			   perseverance * 30 + techCuriosity * 20 +
				  			   recoveryCap * 25) / TELECO_DIV; 
	
		return this.telecoVocation;
	}
	
	public double calcDesignVocation () {
		this.designVocation = (physics * DESIGN_PHYSICS + math * DESIGN_MATH + drawing * DESIGN_DRAWING +
		  			   chemistry * 5 + business * 10 + computer * 15 + 
		  			   biology * 0 + creativity * DESIGN_CREATIVITY + 
		  			   perseverance * 25 + techCuriosity * 10 +
		  			   recoveryCap * 20) / DESIGN_DIV;
	
		return this.designVocation;
	}
	
	public double calcOrganizationVocation () {
		this.organizationVocation = (physics * ORG_PHYSICS + math * ORG_MATH + drawing * 10 +
							  chemistry * 5 + business * 45 + computer * ORG_COMPUTER + 
							  biology * 0 + creativity * ORG_CREATIVITY + 
							  perseverance * 25 + techCuriosity * 10 +
							  recoveryCap * 10) / ORG_DIV;
		
		return this.organizationVocation;
	}
	
	/**
	 * Drawing is the only score weighted 0 here, and biology has the largest weight, 40.
	 */
	public double calcBioVocation () {
		this.bioVocation = (physics * BIO_PHYSICS + math * BIO_MATH + drawing * 0 +
				  	chemistry * BIO_CHEMISTRY + business * 10 + computer * 10 + 
				  		biology * BIO_BIOLOGY + creativity * BIO_CREATIVITY + 
				  		perseverance * BIO_PERSEVERANCE + techCuriosity * BIO_TECHCURIOSITY +
				  		recoveryCap * BIO_RECOVERYCAP) / BIO_DIV;
		return this.bioVocation;
		}
	
	/**
	 * Calls all five calc methods first, so the fields it averages are current rather than left
	 * over from earlier calls. With every score 1 the five results are 10, 10, 10, about 9.55 and
	 * 10, and the mean is about 9.91.
	 */
	public double calcVocation () {
		calcIndustrialVocation ();
		calcTelecoVocation ();
		calcDesignVocation ();
		calcOrganizationVocation ();
		calcBioVocation ();
		
		double vocation = (this.industrialVocation + this.telecoVocation + this.designVocation +
						  this.organizationVocation + this.bioVocation) / 5;
		return vocation;
		
	}
	
	
	/**
	 * Raw input scores. No range is enforced, and negative values simply lower the weighted sums.
	 */
	private int physics;
	private int math;
	private int drawing;
	private int chemistry;
	private int business;
	private int computer;
	private int biology;
	private int creativity;
	private int perseverance;
	private int techCuriosity;
	private int recoveryCap;
	
	/**
	 * The last calculated results, which can also be set directly; a value set this way is
	 * replaced at the next matching calc call.
	 */
	private double industrialVocation;
	private double telecoVocation;
	private double designVocation;
	private double organizationVocation;
	private double bioVocation;
	
	
	public int getPhysics() {
		return physics;
	}
	public void setPhysics(int physics) {
		this.physics = physics;
	}
	public int getMath() {
		return math;
	}
	public void setMath(int math) {
		this.math = math;
	}
	/**
	 * getDraw/setDraw and getDrawing/setDrawing read and write the same drawing field.
	 */
	public int getDraw() {
		return drawing;
	}
	public void setDraw(int _draw) {
		this.drawing = _draw;
	}
	public int getChemistry() {
		return chemistry;
	}
	public void setChemistry(int chemistry) {
		this.chemistry = chemistry;
	}
	public int getBusiness() {
		return business;
	}
	public void setBusiness(int business) {
		this.business = business;
	}
	public int getComputer() {
		return computer;
	}
	public void setComputer(int computer) {
		this.computer = computer;
	}
	public int getBiology() {
		return biology;
	}
	public void setBiology(int biology) {
		this.biology = biology;
	}
	public int getCreativity() {
		return creativity;
	}
	public void setCreativity(int creativity) {
		this.creativity = creativity;
	}
	public int getPerseverance() {
		return perseverance;
	}
	public void setPerseverance(int perseverance) {
		this.perseverance = perseverance;
	}
	public int getTechCuriosity() {
		return techCuriosity;
	}
	public void setTechCuriosity(int techCuriosity) {
		this.techCuriosity = techCuriosity;
	}
	public int getRecoveryCap() {
		return recoveryCap;
	}
	public void setRecoveryCap(int recoveryCap) {
		this.recoveryCap = recoveryCap;
	}
	public int getDrawing() {
		return drawing;
	}
	public void setDrawing(int drawing) {
		this.drawing = drawing;
	}
	
	
	
	public double getIndustrialVocation() {
		return industrialVocation;
	}

	public void setIndustrialVocation(double industrialVocation) {
		this.industrialVocation = industrialVocation;
	}

	public double getTelecoVocation() {
		return telecoVocation;
	}

	public void setTelecoVocation(double telecoVocation) {
		this.telecoVocation = telecoVocation;
	}

	public double getDesignVocation() {
		return designVocation;
	}

	public void setDesignVocation(double designVocation) {
		this.designVocation = designVocation;
	}

	public double getOrganizationVocation() {
		return organizationVocation;
	}

	public void setOrganizationVocation(double organizationVocation) {
		this.organizationVocation = organizationVocation;
	}

	public double getBioVocation() {
		return bioVocation;
	}

	public void setBioVocation(double bioVocation) {
		this.bioVocation = bioVocation;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {	
 		// The write order is part of the format: eleven ints, then five doubles, matched one for
 		// one by the Parcel constructor.
 		out.writeInt(physics);
 		out.writeInt(math);
 		out.writeInt(drawing);
 		out.writeInt(chemistry);
 		out.writeInt(business);
 		out.writeInt(computer);
 		out.writeInt(biology);
 		out.writeInt(creativity);
 		out.writeInt(perseverance);
 		out.writeInt(techCuriosity);
 		out.writeInt(recoveryCap);
 		
 		out.writeDouble(industrialVocation);
 		out.writeDouble(telecoVocation);
 		out.writeDouble(designVocation);
 		out.writeDouble(organizationVocation);
 		out.writeDouble(bioVocation);
     
	}
	
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel; newArray only allocates
	 * an array of nulls.
	 */
	public static final Parcelable.Creator<VocationSimulator> CREATOR = new Parcelable.Creator<VocationSimulator>() {
         public VocationSimulator createFromParcel (Parcel in) {
             return new VocationSimulator(in);
         }

         @Override
         public VocationSimulator[] newArray(int size) {
             return new VocationSimulator[size];
         }
     };
     
     /**
      * Reading in any order other than the one used by writeToParcel would put values into the
      * wrong fields.
      */
     private VocationSimulator (Parcel in) {
    	 this.physics = in.readInt();
    	 this.math = in.readInt();
    	 this.drawing = in.readInt();
    	 this.chemistry = in.readInt();
    	 this.business = in.readInt();
    	 this.computer = in.readInt();
    	 this.biology = in.readInt();
    	 this.creativity = in.readInt();
    	 this.perseverance = in.readInt();
    	 this.techCuriosity = in.readInt();
    	 this.recoveryCap = in.readInt();
    	 this.industrialVocation = in.readDouble();
    	 this.telecoVocation = in.readDouble();
    	 this.designVocation = in.readDouble();
    	 this.organizationVocation = in.readDouble();
    	 this.bioVocation = in.readDouble();

        
     }
     

	
}
