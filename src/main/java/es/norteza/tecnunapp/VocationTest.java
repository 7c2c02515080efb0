/*
 * Runs a two-step vocation questionnaire whose slider answers, each from 0 to 10, are gathered
 * into a VocationSimulator. An intent without an action starts step one with a new simulator and
 * seven subject questions. There, the next button copies the answers into the simulator and
 * relaunches this activity with ACTION_TEST2 and the simulator as a parcelable extra. Any intent
 * that carries an action is treated as step two: the simulator is read back from the extras, four
 * aptitude questions are shown, and the button hands the updated simulator to Chart.
 * QuestionsAdapter draws each question row and writes slider changes back into that row's
 * Question.
 */
package es.norteza.tecnunapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.norteza.tecnunapp.content.Question;
import es.norteza.tecnunapp.utils.VocationSimulator;
import es.norteza.tecnunapp.widget.ActionBar;

import java.util.ArrayList;

public class VocationTest extends ListActivity{

	/**
	 * Carried from step one to step two as a parcelable, so step two adds its four answers to the
	 * seven already set.
	 */
	private VocationSimulator vocationSimulator;
	private ListView listView;
	private Button nextBt;
	private QuestionsAdapter questionsAdapter;
	private TextView explanationText;
	public static final String ACTION_TEST2 = "es.norteza.nortezaApp.TEST2";
	private static final String LOG_TAG = "NortezaApp - VocationTest";
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			setContentView(R.layout.vocationtest);
			
	    
	        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			 actionBar.setHomeAction(new ActionBar.IntentAction(this,
	                    NortezaAppActivity.createIntent(this), R.drawable.ic_home_white));

	        
	        
	        // Any non-null action selects step two, not only ACTION_TEST2; in that case the intent
	        // must carry a vocationSimulator extra, which the step-one button always adds.
	        if (getIntent().getAction() != null) {
				  Log.d(LOG_TAG, "Get Bundle");
		 	      vocationSimulator = getIntent().getExtras().getParcelable("vocationSimulator");
		      } else {
		    	  Log.d(LOG_TAG, "New Vocation Simulator");
		    	  vocationSimulator = new VocationSimulator();
		      }

		  	  listView = (ListView) findViewById(android.R.id.list);
		  	  LayoutInflater inflater = getLayoutInflater();

			  View header = inflater.inflate(R.layout.header, null);
			  View footer = inflater.inflate(R.layout.footer, null);
			  
			  explanationText = (TextView) header.findViewById(R.id.explanationText);
			  nextBt = (Button) footer.findViewById(R.id.nextBt);
			  
			  // Header and footer are added before setListAdapter, because older Android versions
			  // only allow addHeaderView before an adapter is set.
			  listView.addHeaderView(header);
			  listView.addFooterView(footer); 
	    	  
	    	  questionsAdapter = new QuestionsAdapter(this, R.layout.question, new ArrayList<Question>());
	    	  
	    	  setListAdapter(questionsAdapter);
	    	
	    	  			
		      if (getIntent().getAction() != null) {
				  		             			           			          			          
				  // The first argument is the question text, which the next button later matches
				  // exactly to pick a setter; the third is the hint shown by the row's hint
				  // button; every answer starts at 0.
				  questionsAdapter.add(new Question("Creatividad", 0, "Capacidad para generar nuevas ideas o asociaciones de ideas, conceptos y que habitualmente producen soluciones originales."));
				  questionsAdapter.add(new Question("Perseverancia", 0, "Capacidad en alcanzar lo propuesto o buscar soluciones a las dificultades que pueden surgir. Perseverancia es esfuerzo continuo."));
				  questionsAdapter.add(new Question("Curiosidad Cientifico-Tecnológica", 0, "Gusto o apetencia por conocer el porque de las cosas y el como funcionan."));
				  questionsAdapter.add(new Question("Capacidad de Recuperación", 0, "Capacidad para sobreponerse ante las situaciones difíciles a las que te hayas podido someter."));
			    		        		        	
				  nextBt.setText(R.string.calcResult);
		          explanationText.setText(R.string.test2_explainText);
		          
		      } else {

		    	  // In step one each hint just repeats the subject name.
		    	  questionsAdapter.add(new Question("Física", 0, "Física"));
				  questionsAdapter.add(new Question("Mate", 0, "Mate"));
				  questionsAdapter.add(new Question("Dibujo", 0, "Dibujo"));
				  questionsAdapter.add(new Question("Química", 0, "Química"));
				  questionsAdapter.add(new Question("Dirección de Empresas", 0, "Dirección de Empresas"));
				  questionsAdapter.add(new Question("Informática", 0, "Informática"));
				  questionsAdapter.add(new Question("Biología", 0, "Biología"));

				  nextBt.setText(R.string.next);
		          explanationText.setText(R.string.test1_explainText);
		  		  
		      }

			    
	    	  nextBt.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						
						Log.d(LOG_TAG, "ListView count = " + getListView().getCount());
						// Walks the adapter, not the ListView: with seven questions the ListView
						// count logged above is 9 because it includes the header and footer, while
						// getCount here is 7.
						for(int i=0;i<questionsAdapter.getCount();i++){
			    		      try {
			    		    	    Question q = questionsAdapter.getItem(i);
			    		    	    
			    		    		// Texts are compared exactly with the strings added in
			    		    		// onCreate; a question whose text matches no branch is
			    		    		// skipped.
			    		    		if(q.getText().equals("Física")) {
			    		    			vocationSimulator.setPhysics(q.getAnswer());
			    		    		} else if(q.getText().equals("Mate")) {
			    		    			vocationSimulator.setMath(q.getAnswer());
			    		    		} else if(q.getText().equals("Dibujo")) {
			    		    			vocationSimulator.setDraw(q.getAnswer());
			    		    		} else if(q.getText().equals("Química")) {
			    		    			vocationSimulator.setChemistry(q.getAnswer());
			    		    		} else if(q.getText().equals("Dirección de Empresas")) {
			    		    			vocationSimulator.setBusiness(q.getAnswer());
			    		    		} else if(q.getText().equals("Informática")) {
			    		    			vocationSimulator.setComputer(q.getAnswer());
			    		    		} else if(q.getText().equals("Biología")) {
			    		    			vocationSimulator.setBiology(q.getAnswer());
			    		    		} else if(q.getText().equals("Creatividad")) {
			    		    			vocationSimulator.setCreativity(q.getAnswer());
			    		    		} else if(q.getText().equals("Perseverancia")) {
			    		    			vocationSimulator.setPerseverance(q.getAnswer());
			    		    		} else if(q.getText().equals("Curiosidad Cientifico-Tecnológica")) {
			    		    			vocationSimulator.setTechCuriosity(q.getAnswer());
			    		    		} else if(q.getText().equals("Capacidad de Recuperación")) {
			    		    			vocationSimulator.setRecoveryCap(q.getAnswer());
			    		    		}
			    		    		
			    		      } catch (NullPointerException e) {
			    		    	  // A NullPointerException is logged and the loop goes on with the
			    		    	  // next question.
			    		    	  Log.e(LOG_TAG, "Header or Footer catched = " + e + " " + e.getMessage());
			    		      }
			    		     
						}
						
						// The same action test as in onCreate decides whether this is the last
						// step.
						if (getIntent().getAction() != null) {
							Log.d(LOG_TAG, "Graph");
							Intent i = new Intent(VocationTest.this, Chart.class);
							  Bundle b = new Bundle();
							  b.putParcelable("vocationSimulator", vocationSimulator);
							  i.putExtras(b);
							  startActivity(i);
						} else {
							 Intent i = new Intent(VocationTest.this, VocationTest.class);
							  Bundle b = new Bundle();
							  b.putParcelable("vocationSimulator", vocationSimulator);
							  i.setAction(ACTION_TEST2);
							  i.putExtras(b);
							  startActivity(i);
						}
					}
				});

	    }
	 
	 /**
	  * Caches a row's four child views in its tag, so a recycled row is rebound without repeating
	  * findViewById.
	  */
	 static class ViewHolder {
		 TextView questionText;
		 ImageButton hintBt;
		 SeekBar answerBar;
		 TextView answerText;
	 }
	 
     public class QuestionsAdapter extends ArrayAdapter<Question> {

          /**
           * The same list handed to ArrayAdapter, which add() appends to, so items.get(position)
           * matches the adapter's positions.
           */
          private ArrayList<Question> items;
          /**
           * One field reused by every getView call; it only ever holds the row being bound at the
           * moment.
           */
          private ViewHolder holder;
              
          public QuestionsAdapter(Context context, int textViewResourceId, ArrayList<Question> items) {
                  super(context, textViewResourceId, items);
                  this.items = items;
          }
              
          @Override
          public View getView(final int position, View convertView, ViewGroup parent) {
              
        	View v = convertView;
            try {

                // Captured as final by the listeners below, so the slider writes into this row's
                // question even after the view is recycled.
                final Question q = items.get(position);
                
            	if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.question, null);
                    
                    // Creates a ViewHolder and store references to the four children views
                    holder = new ViewHolder();
                    
                    holder.questionText = (TextView) v.findViewById(R.id.questionText);
                    holder.hintBt = (ImageButton) v.findViewById(R.id.hintBt);
                    holder.answerBar = (SeekBar) v.findViewById(R.id.answerBar);
                    holder.answerText = (TextView) v.findViewById(R.id.answerText);
                    
              		v.setTag(holder); 
                   		             		
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                
          		holder.questionText.setText(q.getText());
          		
          		// The hint text rides in the button's tag, and the click listener reads it back
          		// from the clicked view.
          		holder.hintBt.setTag(q.getHint());
          		holder.hintBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(VocationTest.this);
						builder.setMessage(v.getTag().toString())
						       .setCancelable(false)
						       .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show(); 
						
					}
				});
          		
          		// ************** Create SeekBar **************
       		    holder.answerBar.setMax(10);
       		    // With a maximum of 10 and a key step of 1, answers are whole numbers from 0 to
       		    // 10.
       		    holder.answerBar.setKeyProgressIncrement(1);
       		          		      		    
       		    // Appending "" makes a String; passing the int to setText would make Android look
       		    // it up as a string resource id.
       		    holder.answerText.setText(q.getAnswer()+"");
       		    // On a recycled row this fires the previous row's listener with fromUser false, so
       		    // that earlier question keeps its answer; only the shared answer text changes.
       		    holder.answerBar.setProgress(q.getAnswer());
       		    
       		    // Touch drags save their value in onStopTrackingTouch; other user moves save
       		    // theirs in onProgressChanged.
       		    holder.answerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
			            int progressValue = seekBar.getProgress();
			            // A touch drag is stored once, when the finger lifts.
			            q.setAnswer(progressValue);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						 Log.d(LOG_TAG,"onStartTrackingTouch");
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Finds the label through the SeekBar's parent, so it always updates the
						// row that owns this bar.
						TextView mProgressText = (TextView) ((View) seekBar.getParent() ).findViewById(R.id.answerText);
				        mProgressText.setText(progress+"");
				        // Keys and the trackball move the bar without a touch, so their value is kept here.
				        if (fromUser) {
				        	q.setAnswer(progress);
				        }
					}
                	
                });
              
            } catch (Exception ex) {
            	// Errors in binding are logged, and v is returned as it stands, which is still
            	// null if the failure came before the row was inflated.
            	Log.e(LOG_TAG,"getView error = " + ex);
            }
            return v;
          }
          
		/**
		 * Returns the list the adapter itself uses, so changes through it show up in the adapter.
		 */
		public ArrayList<Question> getItems() {
			return items;
		}
      }

}
