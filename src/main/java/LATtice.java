import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.util.Arrays;

import processing.core.PApplet;
import processing.core.PFont;

/*
The goal of LATtice is to facilitate comparison of pairs of 
docuscope multi-text analysis documents, specifically the
comparison of the percentage that each text "spends" in 
each LAT.  Once a table, with some number of texts in rows and 
some number of LATs in columns is loaded, LATtice:
1. Shows a heatmap where each cell in an upper or lower triangle
represents the distance between two texts, by following either the 
percentage of words in each of the LATs.  Dark shaded cells 
represent pairs of texts that are similar, and light shaded
cells represent pairs of texts that are different.  If a user
hovers over a cell of interest, that cell is highlighted in
yellow and that pair becomes the subject of focus for all the 
other modules below.
2. Shows a bar chart where each pair of bars represent
a comparison of a single LAT for the focus text.  Dark red
bars represent Text 1, blue bars represent Text 2.  LATs 
that have similar percentages of the focus texts are similar.
If a user hovers over a pair of bars, that LAT gets 
isolated in focus.
3. Shows a bar chart where each bar represents one of the LATs
and height of the bar represents the difference between percentage
of the LAT.  Dark red bars represent positive differences 
(i.e. Text 1 spends a higher percentage in that LAT than Text 2)
and blue bars represent negative differences.  If a user hovers over
a bar, that LAT gets isolated in focus.
4. Shows data fields with names of the texts, the name of the 
LAT, value of the text1 LAT score, value of the text2 LAT score, 
and the absolute value of the diff between the two scores.
5. Shows a scatterplot, where each LAT is represented as a single
dot, the texts are the axes variables, and the position
of the dot indicates the value of the text for that LAT.
Dots are red when the focus text 1 value of that LAT is higher
than focus text 2, blue when it is lower, and white dots indicate
LAT of current LAT focus.  If a user hovers over any of the dots,
that LAT becomes in focus.
*/

public class LATtice extends PApplet {

	/* Global values */
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	int WINDOW_HEIGHT = screen.height - 75;
	int WINDOW_WIDTH = screen.width;
	int BACKGROUND = color(190,190,190);
	int MODULE_BACKGROUND = color(40,40,40);

	// What is in the main window, which also functions as focus
	int text1 = 0;
	int text2 = 0;
	int lat = 0;
	double latdiff = 0;
	boolean lockTextPair = false;
	
	/* Modules: */
	Data data;
	Heatmap heatmap;
	Heatmap locked_heatmap;
	LATPairs latpairs;
	LATDiffs latdiffs;
	DataPanel datapanel;
	ScatterPlot locked_scatterplot;
	ScatterPlot scatterplot;
	BoxPlot boxplot;

	public void setup() {
		size(WINDOW_WIDTH,WINDOW_HEIGHT);
		// Data must be built before any module, because the constructors divide by its noOfTexts
		// and noOfLATs. LATPairs must come before the other modules, because their constructors
		// read its colours.
		data = new Data();
		// Once loadData has called exit(), with no file to read, there is no data to build modules from.
		if (finished) {
			return;
		}
        	heatmap = new Heatmap(2,2,WINDOW_HEIGHT,WINDOW_HEIGHT);
		latpairs = new LATPairs(heatmap.X_SIZE+4, 2, WINDOW_WIDTH-(heatmap.X_SIZE+4)-2,WINDOW_HEIGHT/2);
        	datapanel = new DataPanel(latpairs.X_OFFSET, latpairs.Y_OFFSET+latpairs.Y_SIZE+2,
		latpairs.X_SIZE, (int)(3*(textAscent()+textDescent())+10));
        	latdiffs = new LATDiffs(datapanel.X_OFFSET, datapanel.Y_OFFSET+datapanel.Y_SIZE+2,
        	latpairs.X_SIZE, WINDOW_HEIGHT-(datapanel.Y_OFFSET+datapanel.Y_SIZE+2)-2);
        	// The scatterplot is square, using the same width for its height. It fills the right
        	// half below the data panel.
        	scatterplot = new ScatterPlot(latpairs.X_OFFSET+ (latpairs.X_SIZE/2), datapanel.Y_OFFSET, WINDOW_WIDTH-(latpairs.X_OFFSET+ (latpairs.X_SIZE/2))-2, 
        	WINDOW_WIDTH-(latpairs.X_OFFSET+ (latpairs.X_SIZE/2))-2);
		// The locked view shows a half-size heatmap, a scatterplot under it and the box plots
		// beside them.
		locked_heatmap = new Heatmap(2,2,heatmap.X_SIZE/2,heatmap.X_SIZE/2);
		locked_scatterplot = new ScatterPlot(2,locked_heatmap.Y_OFFSET+locked_heatmap.Y_SIZE+2,
		locked_heatmap.X_SIZE, locked_heatmap.Y_SIZE);
        	boxplot = new BoxPlot(locked_heatmap.X_OFFSET+locked_heatmap.X_SIZE+2, 2,
		heatmap.X_SIZE-locked_heatmap.X_SIZE-2, WINDOW_HEIGHT-4);

	}

	public void draw() {

		fill(BACKGROUND);
		rect(0,0,WINDOW_WIDTH,WINDOW_HEIGHT);

        	latpairs.update();
		latdiffs.update();
        	datapanel.update();
		// A click toggles lockTextPair. While it is set, the locked views take the place of the
		// heatmap and scatterplot, so the text pair cannot change.
		if (lockTextPair) {
			locked_scatterplot.update();
			locked_heatmap.update();
			boxplot.update();
		}
		else {
			heatmap.update();
        		scatterplot.update();
		}
	}

    class LATPairs {
        int TEXT1 = color(150,0,0);
        int TEXT2 = color(0,0,180);
	int FOCUS = color(255,255,255);
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE;
        int Y_SIZE;
        int BORDER;
        int HISTOGRAM_BAR_WIDTH;
        int HISTOGRAM_BAR_MAX_HEIGHT;
	double maxValue = 0;

        LATPairs(int X_OFFSET, int Y_OFFSET, int X_SIZE,int Y_SIZE){
            this.X_OFFSET = X_OFFSET;
            this.Y_OFFSET = Y_OFFSET;
            this.X_SIZE = X_SIZE;
            this.Y_SIZE = Y_SIZE;
            this.BORDER = 10;
            this.HISTOGRAM_BAR_WIDTH = X_SIZE/data.noOfLATs;
            this.HISTOGRAM_BAR_MAX_HEIGHT = (Y_SIZE-(BORDER*2))/2;
        }

        public void update(){
		int offset = X_OFFSET + (X_SIZE-(data.noOfLATs*HISTOGRAM_BAR_WIDTH))/2;

            fill(MODULE_BACKGROUND);
            rect(X_OFFSET,Y_OFFSET,X_SIZE,Y_SIZE);
            stroke(FOCUS);
		for (int i=0; i<data.noOfLATs; i++) {
			// maxValue is a field and is never reset, so it only ever grows. Bars keep the largest
			// value of any pair seen so far as their scale, and ScatterPlot reuses that same
			// value.
			if (data.LATGrid[text1][i] > maxValue) {
				maxValue = data.LATGrid[text1][i];
			}
			if (data.LATGrid[text2][i] > maxValue) {
				maxValue = data.LATGrid[text2][i];
			}
		}
            for (int i=0; i<data.noOfLATs; i++){
                // text1 value
                fill(TEXT1);
                if (i == lat) { fill(FOCUS); }
		// The text1 bar is drawn upward from the middle line and the text2 bar downward, both
		// scaled to half the free height.
		int h1 = (int)((data.LATGrid[text1][i]/maxValue)*(HISTOGRAM_BAR_MAX_HEIGHT));
                int x1 = offset + (i)*HISTOGRAM_BAR_WIDTH;
                int y1 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;
                rect(x1,y1,HISTOGRAM_BAR_WIDTH,-h1);
                // text2 value
                fill(TEXT2);
                if (i == lat) { fill(FOCUS); }
		int h2 = (int)((data.LATGrid[text2][i]/maxValue)*(HISTOGRAM_BAR_MAX_HEIGHT));
                int x2 = offset + (i)*HISTOGRAM_BAR_WIDTH;
                int y2 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;
                rect(x2,y2,HISTOGRAM_BAR_WIDTH,h2);
            }

            // Hovering over a bar column moves the LAT focus. The slot index is found by integer
            // division by the bar width.
            if (mouseX > (offset) && mouseX < (offset) + (HISTOGRAM_BAR_WIDTH*data.noOfLATs) && mouseY < Y_OFFSET+Y_SIZE && mouseY > Y_OFFSET+BORDER) {
                lat = (mouseX - (offset))/HISTOGRAM_BAR_WIDTH;
                fill(FOCUS);
		int ch1 = (int)((data.LATGrid[text1][lat]/maxValue)*(HISTOGRAM_BAR_MAX_HEIGHT));
                int cx1 = offset + (lat)*HISTOGRAM_BAR_WIDTH;
                int cy1 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;
                rect(cx1,cy1,HISTOGRAM_BAR_WIDTH,-ch1);
		int ch2 = (int)((data.LATGrid[text2][lat]/maxValue)*(HISTOGRAM_BAR_MAX_HEIGHT));
                int cx2 = offset + (lat)*HISTOGRAM_BAR_WIDTH;
                int cy2 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;
                rect(cx2,cy2,HISTOGRAM_BAR_WIDTH,ch2);
		// latdiff is stored as an absolute value here, while LATDiffs stores the absolute value of
		// its own sorted diffs.
		latdiff = Math.abs(data.LATGrid[text1][lat]-data.LATGrid[text2][lat]);

            }
        }
    }

    class ScatterPlot {
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE;
        int Y_SIZE;
	int BORDER;
        int DOT_SIZE;
        int C;

        ScatterPlot(int X_OFFSET, int Y_OFFSET, int X_SIZE, int Y_SIZE){
        	C = latpairs.FOCUS;
            	this.X_OFFSET=X_OFFSET;
            	this.Y_OFFSET=Y_OFFSET;
            	this.X_SIZE=X_SIZE;
            	this.Y_SIZE=Y_SIZE;
            	this.DOT_SIZE = X_SIZE/25;
            	this.BORDER=DOT_SIZE+5;
        }

        public void update(){
        	double maxValue = latpairs.maxValue;
		int [][] dots = new int[data.noOfLATs][2];
        	ellipseMode(CORNER);
        	stroke(BACKGROUND);
        	fill(MODULE_BACKGROUND);
        	rect(X_OFFSET, Y_OFFSET, X_SIZE, Y_SIZE);
        	
        	for (int i=0;i<data.noOfLATs;i++){
            		// Both axes use the shared maxValue from LATPairs, so the dot positions depend
            		// on which pairs have been hovered before.
            		dots[i][0] = (int)((data.LATGrid[text1][i]/maxValue)*(X_SIZE-((BORDER)*2)));
            		dots[i][1] = (int)((data.LATGrid[text2][i]/maxValue)*(Y_SIZE-((BORDER)*2)));
            		// Colour is decided by comparing pixel positions, not raw values. Values that
            		// are close can round to the same pixel and draw as the grey "equal" colour.
            		if (dots[i][0] > dots[i][1]) {
                		stroke(latpairs.FOCUS);
                		fill(latpairs.TEXT1);
            		}
            		else if (dots[i][0]<dots[i][1]) {
                		stroke(latpairs.FOCUS);
                		fill(latpairs.TEXT2);
            		}
			else if (dots[i][0]==dots[i][1]) {
				stroke(latpairs.FOCUS);
				fill(lerpColor(latpairs.FOCUS, color(0,0,0), 0.5f));
			}
            		ellipse(X_OFFSET+BORDER + dots[i][0],Y_OFFSET+Y_SIZE-BORDER - dots[i][1],DOT_SIZE,-DOT_SIZE);
        	}	

        	if (mouseX > X_OFFSET && mouseX < X_OFFSET + X_SIZE && mouseY < Y_OFFSET+Y_SIZE && mouseY > Y_OFFSET) {
            		for (int i=0;i<data.noOfLATs;i++){
                		// The hit test is the dot's square bounding box, and the first LAT that
                		// matches wins.
                		if (
				mouseX > X_OFFSET+BORDER + dots[i][0] && 
                		mouseX < (X_OFFSET+BORDER + dots[i][0])+DOT_SIZE &&
                		mouseY < (Y_OFFSET+Y_SIZE - BORDER - dots[i][1]) &&
                		mouseY > (Y_OFFSET+Y_SIZE - BORDER - dots[i][1]) - DOT_SIZE
                		){
                    			fill(latpairs.FOCUS);
					ellipse(X_OFFSET+BORDER + dots[i][0],Y_OFFSET+Y_SIZE-BORDER - dots[i][1],DOT_SIZE,-DOT_SIZE);
                    			lat = i;
					break;
                		}
            		}
        	}
		
		// The focus LAT is redrawn white after all other dots, so it stays visible even when
		// another dot overlaps it.
		fill(latpairs.FOCUS);
		ellipse(X_OFFSET+BORDER + dots[lat][0],Y_OFFSET+Y_SIZE-BORDER - dots[lat][1],DOT_SIZE,-DOT_SIZE);
		latdiff = Math.abs(data.LATGrid[text1][lat]-data.LATGrid[text2][lat]);
    	}
    }

    class LATDiffs {
        int TEXT1 = color(150,0,0);
        int TEXT2 = color(0,0,180);
	int FOCUS = color(255,255,255);
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE;
        int Y_SIZE;
        int BORDER;
        int HISTOGRAM_BAR_WIDTH;
        int HISTOGRAM_BAR_MAX_HEIGHT;
        LATDiffs(int X_OFFSET, int Y_OFFSET, int X_SIZE,int Y_SIZE){
            this.X_OFFSET = X_OFFSET;
            this.Y_OFFSET = Y_OFFSET;
            this.X_SIZE = X_SIZE;
            this.Y_SIZE = Y_SIZE;
            this.BORDER = 5;
            this.HISTOGRAM_BAR_WIDTH = (X_SIZE-(BORDER*2))/data.noOfLATs;
            this.HISTOGRAM_BAR_MAX_HEIGHT = Y_SIZE-(BORDER*2);
        }
        public void update(){
			float threshold = 0.05f;
			int tempIndex = 0;
		stroke(FOCUS);
        	fill(MODULE_BACKGROUND);
        	rect(X_OFFSET, Y_OFFSET, X_SIZE, Y_SIZE);

            // User has selected a pair of equal texts, so diffs are all 0
           if (text1 == text2){
           }
             
             else {
                    double [] diffs_unsorted = new double[data.noOfLATs];
                    double [] diffs_sorted;
                    int [] diffs_indices_sorted = new int[data.noOfLATs];

                   
                    int switches = data.noOfLATs;
            
                    for(int i=0;i<data.noOfLATs;i++){
                            // Diffs of magnitude 0.0001 or less stay 0, and their index entries
                            // are left at 0. Those entries sort to the end, below the threshold.
                            if (Math.abs(data.LATGrid[text1][i]-data.LATGrid[text2][i])>0.0001f){
                                diffs_unsorted[i] = data.LATGrid[text1][i]-data.LATGrid[text2][i];
                                diffs_indices_sorted[i] = i;
                            }
                    }

                    boolean swapped=true;

                    // Bubble sort by descending absolute difference, keeping LAT indices in step
                    while(swapped){
                            swapped=false;
                            // Each pass settles the smallest magnitude at the end, so the range
                            // shrinks by one each time. The index array is swapped in step with
                            // the values so each bar still maps to its LAT.
                            for(int i=1;i<switches;i++){
                                    if(Math.abs(diffs_unsorted[i-1])<Math.abs(diffs_unsorted[i])){
                                        double temp = diffs_unsorted[i];
                                        diffs_unsorted[i] = diffs_unsorted[i-1];
                                        diffs_unsorted[i-1] = temp;
                                        tempIndex = diffs_indices_sorted[i];
                                        diffs_indices_sorted[i] = diffs_indices_sorted[i-1];
                                        diffs_indices_sorted[i-1] = tempIndex;
                                        swapped=true;
                                    }
                            }


                            switches -= 1;
                    }

                    diffs_sorted = diffs_unsorted;
			// Counting starts at 1, so at least one bar is always shown. Bars are kept while
			// |diff| is above the 0.05 threshold, and all of them when every diff is above it.
			int i=1;
			while (i<data.noOfLATs && Math.abs(diffs_sorted[i])>threshold) {
				i++;
			}

			int num_bars = i;
		    HISTOGRAM_BAR_WIDTH = (X_SIZE-(BORDER*2))/(num_bars);
                    int offset = X_OFFSET+BORDER;
                    // The first entry has the largest magnitude after sorting, so it scales the
                    // tallest bar to the full height.
                    double max = Math.abs(diffs_sorted[0]);
                    for(i=0;i<num_bars;i++){
                                if(diffs_sorted[i]>0 ){
                                        fill(TEXT1);
                                }
                                else{
                                        fill(TEXT2);
                                        // The value is made positive after its colour is chosen,
                                        // so the hover handling below reads magnitudes.
                                        diffs_sorted[i] = Math.abs(diffs_sorted[i]);
                                }

                                if(diffs_indices_sorted[i]==lat){
                                        fill(FOCUS);
                                }

                                int h1 = (int)((diffs_sorted[i]/max)*(HISTOGRAM_BAR_MAX_HEIGHT));
                                int x1 = offset + (i)*HISTOGRAM_BAR_WIDTH;
                                int y1 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;

                                rect(x1,y1,HISTOGRAM_BAR_WIDTH,-h1);
                    }
                    if (mouseX > (offset) && mouseX < (offset) + (HISTOGRAM_BAR_WIDTH*(num_bars)) && mouseY < Y_OFFSET+Y_SIZE && mouseY > Y_OFFSET+BORDER) {

                            // cur_i is a position in the sorted list and is mapped back to the LAT
                            // index through diffs_indices_sorted.
                            int cur_i = (mouseX-offset)/HISTOGRAM_BAR_WIDTH;
                            fill(FOCUS);

				int h1 = (int)((diffs_sorted[cur_i]/max)*(HISTOGRAM_BAR_MAX_HEIGHT));
				int x1 = offset + (cur_i)*HISTOGRAM_BAR_WIDTH;
				int y1 = Y_OFFSET + BORDER + HISTOGRAM_BAR_MAX_HEIGHT;

				rect(x1,y1,HISTOGRAM_BAR_WIDTH,-h1);
				latdiff = diffs_sorted[cur_i];
				lat = diffs_indices_sorted[cur_i];
                            }
		}


        }
    }

    class DataPanel {
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE;
        int Y_SIZE;
        int BORDER;
        int TEXT1;
        int TEXT2;
        int C;
        PFont font;
        DecimalFormat latformat;
        TextBox textlabel1;
        TextBox textlabel2;
        TextBox latlabel;
        TextBox latvalue1;
        TextBox latvalue2;
        TextBox latdiffvalue;
        DataPanel(int X_OFFSET, int Y_OFFSET, int X_SIZE, int Y_SIZE) {
        	TEXT1 = lerpColor(latpairs.TEXT1, color(255,255,255),0.5f);
        	TEXT2 = lerpColor(latpairs.TEXT2, color(255,255,255),0.5f);
        	C = latpairs.FOCUS;
        	font = loadFont("Courier-24.vlw");
        	latformat = new DecimalFormat("##.###");
            this.X_OFFSET = X_OFFSET;
            this.Y_OFFSET = Y_OFFSET;
            this.X_SIZE = X_SIZE;
            this.Y_SIZE = Y_SIZE;
            this.BORDER= 2;
            
            int lh = (int) (textAscent() + textDescent()); // line height
            
            textlabel1 = new TextBox(X_OFFSET+10,Y_OFFSET+BORDER,X_SIZE/2,lh);
            textlabel2 = new TextBox(X_OFFSET+10,Y_OFFSET+BORDER*2+lh,X_SIZE/2,lh);
            latlabel = new TextBox(X_OFFSET+10, Y_OFFSET+BORDER*2+lh*2, X_SIZE/2, lh);
            latvalue1 = new TextBox(X_OFFSET+X_SIZE/2,Y_OFFSET+BORDER,X_SIZE/2,lh);
            latvalue2 = new TextBox(X_OFFSET+X_SIZE/2,Y_OFFSET+BORDER*2+lh,X_SIZE/2,lh);
            latdiffvalue = new TextBox(X_OFFSET+X_SIZE/2,Y_OFFSET+BORDER*2+lh*2,X_SIZE/2,lh);
            

        }

        public void update(){
        	fill(MODULE_BACKGROUND);
        	rect(X_OFFSET,Y_OFFSET,X_SIZE,Y_SIZE);
		textlabel1.write(data.textLabels[text1], LEFT, TEXT1);
           	textlabel2.write(data.textLabels[text2], LEFT, TEXT2);

		// LAT values and the difference appear only while the pair is locked by a click.
		if (lockTextPair) {
           	latvalue1.write("LAT1 value: "+data.LATGrid[text1][lat],LEFT, C);
           	latvalue2.write("LAT2 value: "+data.LATGrid[text2][lat],LEFT, C);
           	latlabel.write("LAT: "+data.LATLabels[lat],LEFT, C);
           	latdiffvalue.write("Difference: "+latformat.format(latdiff),LEFT, C);
		}
       }
    }

    class Heatmap {
        int MAX = color(50,0,0);
        int MIN = color(255,220,220);
	int FOCUS = color(255,255,0);
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE; // Includes Border!!
        int Y_SIZE; // Includes Border!!
        int BORDER;
        int X_BOXSIZE;
        int Y_BOXSIZE;
        Heatmap(int X_OFFSET, int Y_OFFSET, int X_SIZE, int Y_SIZE){
            this.X_OFFSET = X_OFFSET;
            this.Y_OFFSET = Y_OFFSET;
            this.BORDER = 5;
            this.X_BOXSIZE = (X_SIZE-(BORDER*2))/data.noOfTexts;
            this.Y_BOXSIZE = (Y_SIZE-(BORDER*2))/data.noOfTexts;
            // The sizes are rounded down to a whole number of boxes plus the border, so the layout
            // code that reads X_SIZE sees the actual drawn extent.
            this.X_SIZE = (BORDER*2) + (data.noOfTexts * X_BOXSIZE);
            this.Y_SIZE = (BORDER*2) + (data.noOfTexts * Y_BOXSIZE);
        }
        public void update(){
        	fill(MODULE_BACKGROUND);
        	noStroke();
        	rect(X_OFFSET, Y_OFFSET, X_SIZE, Y_SIZE);
            // Draw heatmap
            for (int i=0; i<data.noOfTexts; i++){
                for (int j=0; j<data.noOfTexts; j++){
                    // Find color of heatmap unit
                    int normalizedColor;
                    if (data.distanceGrid[i][j]==0.0)
                        normalizedColor = MODULE_BACKGROUND;
                    else {
                        // Zero-distance cells are drawn earlier as background, so norm only covers
                        // nonzero distances and runs from 0 at the closest pair to 1 at the
                        // farthest. The two hue ends are mixed in HSB space.
                        double norm = (data.distanceGrid[i][j]-data.minDistance)/(data.maxDistance-data.minDistance);
                        normalizedColor = lerpColor(MAX, MIN, (float)norm,HSB);
                    }
                    fill(normalizedColor);

                    // Draw box in heatmap
                    int x = X_OFFSET + BORDER + (j * X_BOXSIZE);
                    int y = Y_OFFSET + Y_SIZE - BORDER - (i * Y_BOXSIZE);
                    rect(x, y, X_BOXSIZE, -Y_BOXSIZE);
                }
            }
            // User hovering over heatmap
            if (mouseX > X_OFFSET+BORDER && mouseX < X_OFFSET+BORDER+(X_BOXSIZE*data.noOfTexts) &&
                mouseY < Y_OFFSET + Y_SIZE - BORDER && mouseY > Y_OFFSET + Y_SIZE - BORDER - (Y_BOXSIZE*data.noOfTexts)) {
                    // Rows are counted upward from the inner border at the bottom, matching the
                    // drawing loop.
                    int i = -1*(mouseY-(Y_OFFSET+Y_SIZE-BORDER))/Y_BOXSIZE;
                    int j = (mouseX - (X_OFFSET+BORDER))/X_BOXSIZE;
                    
			// While the pair is locked, hovering redraws the locked cell instead of choosing a new
			// pair.
			if (lockTextPair) {
				i = text1;
				j = text2;
			}
                    // Draw box
                    int x = X_OFFSET + BORDER + (j * X_BOXSIZE);
                    int y = Y_OFFSET + Y_SIZE - BORDER - (i * Y_BOXSIZE);

                    fill(FOCUS);                    
                    rect(x,y,X_BOXSIZE, -Y_BOXSIZE);

			// Hovering over the heatmap sets the focus pair that every other module reads. Row i
			// is text1 and column j is text2.
			text1 = i;
			text2 = j;


            }
            
        }
    }
    
    class BoxPlot {
            int X_OFFSET;
            int Y_OFFSET;
            int X_SIZE;
            int Y_SIZE;
            int BORDER;
            int HEIGHT;
            int SELECT_HEIGHT;
            int SPACING = 3;
            int X_SCALE;
            int selected = 0;
            int C = lerpColor(latpairs.FOCUS, color(0,0,0), 0.5f);

            BoxPlot(int X_OFFSET, int Y_OFFSET, int X_SIZE, int Y_SIZE) {
                    this.X_OFFSET = X_OFFSET;
                    this.Y_OFFSET = Y_OFFSET;
                    this.X_SIZE = X_SIZE;
                    this.Y_SIZE = Y_SIZE;
                    this.BORDER = 10;
                    SELECT_HEIGHT = (int)(Y_SIZE*0.02f);
                    // The selected row takes SELECT_HEIGHT and every other row gets an equal share
                    // of what is left.
                    this.HEIGHT = (Y_SIZE-(SELECT_HEIGHT+SPACING))/data.noOfLATs - SPACING;
                    this.X_SCALE = X_SIZE - (2*BORDER);
            }

            public void update(){
                stroke(BACKGROUND);
                fill(MODULE_BACKGROUND);
                rect(X_OFFSET, Y_OFFSET, X_SIZE, Y_SIZE);
                ellipseMode(CENTER);
                stroke(latpairs.FOCUS);
                noFill();
                int i=0;
                int y=0;
                // Rows above the focus LAT use the normal height. The focus row is taller, and the
                // rows after it are pushed down by the extra space.
                for (i=0; i<lat; i++) {
                    y = Y_OFFSET+BORDER+(i*(HEIGHT+SPACING));
                    drawBoxPlot(i, y, HEIGHT);
                }
                y = Y_OFFSET+BORDER+(i*(HEIGHT+SPACING));
                drawBoxPlot(i, y, SELECT_HEIGHT);
		noStroke();
		fill(latpairs.FOCUS, 40);
		rect(X_OFFSET, y-SPACING, X_SIZE, SELECT_HEIGHT+2*SPACING);

        // The two focus texts are marked on the selected row's box plot: text1 in red, text2 in
        // blue.
        int cx = X_OFFSET + BORDER + getXcood(data.LATGrid[text1][i]);
        fill(latpairs.TEXT1);
        ellipse(cx, y+SELECT_HEIGHT/2, 2*HEIGHT,2*HEIGHT);
        cx = X_OFFSET + BORDER + getXcood(data.LATGrid[text2][i]);
		stroke(latpairs.TEXT2);
        fill(latpairs.TEXT2);
        ellipse(cx, y+SELECT_HEIGHT/2, 2*HEIGHT,2*HEIGHT);
		stroke(latpairs.FOCUS);
		noFill();
                for (i=lat+1; i<data.noOfLATs; i++) {
                    y = Y_OFFSET+BORDER+((i-1)*(HEIGHT+SPACING))+(SELECT_HEIGHT+SPACING);
                    drawBoxPlot(i, y, HEIGHT);
                }

                handleMouse();
            }
            public int getXcood(double x) {
                    return (int)((X_SCALE/data.maxValue)*x);
            }
            public void handleMouse() {
                    if (mouseX > X_OFFSET && mouseX < X_OFFSET+X_SIZE && 
                    mouseY < Y_OFFSET+BORDER+(data.noOfLATs*(HEIGHT+SPACING))+SELECT_HEIGHT-HEIGHT && 
                        mouseY > Y_OFFSET+BORDER) {
                    // The hover bands follow the uneven layout. Rows above the focus map directly,
                    // the enlarged focus band keeps the current LAT, and rows below it are moved
                    // by the taller focus row, as update() draws them.
                    if (mouseY-Y_OFFSET-BORDER < ((HEIGHT+SPACING)*(lat)))
                        lat = (mouseY-Y_OFFSET-BORDER)/(HEIGHT+SPACING);
                    else if (mouseY-Y_OFFSET-BORDER < ((HEIGHT+SPACING)*(lat)+SELECT_HEIGHT+SPACING))
                        lat = lat;
                    else if (mouseY-Y_OFFSET-BORDER >= ((HEIGHT+SPACING)*(lat)+SELECT_HEIGHT+SPACING))
                        lat = (mouseY-Y_OFFSET-BORDER-SELECT_HEIGHT+HEIGHT)/(HEIGHT+SPACING);                        
                } 
            }
            public void drawBoxPlot(int lat, int y, int h) {
                int x = X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][0]);
                rect(x, y, 0, h);
                x = X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][4]);
                // This draws the whisker line from the minimum to the maximum at mid-height. The
                // expression reduces to the minimum's x position.
                line(x-(x-(X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][0]))), y+h/2, x, y+h/2);
                rect(x, y, 0, h);
                fill(C);
                // The box spans Q1 to Q3 and is filled grey. The median tick is drawn afterwards
                // so it sits on top.
                int x1 = X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][1]);
                int x3 = X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][3]);
                rect(x1, y, x3-x1, h);
                noFill();
                x = X_OFFSET+BORDER+getXcood(data.boxPlotMetrics[lat][2]);
                rect(x, y, 0, h);

            }
    }

   class TextBox {
        int X_OFFSET;
        int Y_OFFSET;
        int X_SIZE; // Includes Border!!
        int Y_SIZE; // Includes Border!!
        TextBox(int X_OFFSET, int Y_OFFSET, int X_SIZE, int Y_SIZE){
            this.X_OFFSET = X_OFFSET;
            this.Y_OFFSET = Y_OFFSET;
            this.X_SIZE = X_SIZE;
            this.Y_SIZE = Y_SIZE;
        }
        public void write(String str, int alignment, int c){
            fill(c);
	    textAlign(alignment);
            text(str, X_OFFSET, Y_OFFSET, X_SIZE, Y_SIZE);
        }
   }

   class Data {
        
        int noOfTexts;
        int noOfLATs;
        String[] textLabels;
        /**
         * Only the header text is dropped from each column name; a surrounding "[" and "]" stays
         * part of the LAT label.
         */
        String[] LATLabels;
        double[][] LATGrid;
	double[][] distanceGrid = null;
	double maxDistance = 0;
	double minDistance = Integer.MAX_VALUE;
        double[][] boxPlotMetrics;
	double maxValue;

        Data(){
            this.loadData();
	    this.buildDistanceGrid();
	    this.buildBoxPlotData();
        }
	
	public void buildDistanceGrid() {
		distanceGrid = new double[noOfTexts][noOfTexts];
		for (int i=0; i<noOfTexts; i++) {
			for (int j=0; j<noOfTexts; j++) {
				distanceGrid[i][j] = euclideanDistance(LATGrid[i],LATGrid[j]);
				// minDistance skips zeros, which covers the diagonal and identical texts, so the
				// heatmap scale starts at the closest distinct pair. It stays Integer.MAX_VALUE if
				// every distance is zero.
				if (distanceGrid[i][j] != 0 && distanceGrid[i][j] < minDistance) {
					minDistance = distanceGrid[i][j];
				}
				if (distanceGrid[i][j] > maxDistance) {
					maxDistance = distanceGrid[i][j];
				}
			}
		}
	}
	private void loadData(){
            String message = "Choose a .CSV file generated by DocuScope's multi-text viewer";
	    boolean LATFound = false;
	    String details[] = null;
            String LATHeaders[] = null;
            int LATHeaderIndex = 0;
            int hiddenLATsCount = 0;
	    while (!LATFound) {
		// The dialog repeats until a file's first line contains one of the known first-person
		// headers. That column marks where the LAT columns start.
		details = loadStrings(selectInput(message));
		// A cancelled dialog, or a file that can't be read, gives no lines. The sketch then
		// closes, as it has nothing to show.
		if (details == null) {
		    exit();
		    return;
		}
		LATHeaders = split(details[0],",");
		for (int i=0; i< LATHeaders.length;i++) {
		    if ((LATHeaders[i].equals("FirstPer")) || (LATHeaders[i].equals("Generic_FirstPerson")) || (LATHeaders[i].equals("First_Person")) || LATHeaders[i].equals("[First_Person]")) {
			LATFound = true;
			LATHeaderIndex = i;
			if (!LATHeaders[i].equals("[First_Person]")) {
				hiddenLATsCount = -1;
			}
			break;
		    }
		}
		if (!LATFound) {
		    message = "Can't read that file. Please select a DocuScope .CSV file";
		}
	    } 
            // Every line after the header counts as one text, so a trailing blank line in the file
            // becomes an extra text row.
            noOfTexts = details.length-1;
            textLabels = new String[noOfTexts];
        
            // LAT columns run from the first-person header to the end of the row. For other
            // first-person spellings hiddenLATsCount is -1, so the final column is left out.
            // Example: 40 headers with the match at index 5 give 35 LATs, or 34 with the
            // adjustment.
            noOfLATs = LATHeaders.length - LATHeaderIndex + hiddenLATsCount;
            LATLabels = new String[noOfLATs];
            LATGrid= new double[noOfTexts][LATHeaders.length-LATHeaderIndex+hiddenLATsCount];
            String LATGridRows[];
            for(int k=LATHeaderIndex;k<LATHeaders.length+hiddenLATsCount;k++){
                LATLabels[k-LATHeaderIndex] = new String(LATHeaders[k]);
            }
	    println(noOfTexts);
            for(int i=1;i<=noOfTexts;i++){
                LATGridRows = split(details[i],",");
                textLabels[i-1] = new String(LATGridRows[0]);
                // The bound comes from the header, as for LATLabels, so extra cells in a row are
                // left out; a shorter row, such as a blank line, leaves its missing cells at 0.0.
                // A cell that does not parse as a number is stored as 0.0.
                for(int j=LATHeaderIndex;j<Math.min(LATGridRows.length,LATHeaders.length)+hiddenLATsCount;j++){
                    try{
                        LATGrid[i-1][j-LATHeaderIndex] = Double.parseDouble(LATGridRows[j]);
                    }
                    catch (NumberFormatException e) {
                        LATGrid[i-1][j-LATHeaderIndex] = 0.0;
                    }
                }
            }

        }
	
        private double euclideanDistance(double seriesA[], double seriesB[]) {
            double distance = 0;
            for (int i=0; i<noOfLATs; i++) {
                distance += Math.pow(seriesA[i]-seriesB[i],2);
            }
            return Math.sqrt(distance);
	}
	
	public void buildBoxPlotData() {
		double values[] = new double[noOfTexts];
		boxPlotMetrics = new double[noOfLATs][5];
		for (int i=0; i<noOfLATs; i++) {
			for (int j=0; j<noOfTexts; j++) {
				values[j] = LATGrid[j][i];
			}
			Arrays.sort(values);
			int k = 0;
			// The whisker minimum is the smallest strictly positive value, so texts that score 0
			// in a LAT do not pin the whisker to zero. If every value is 0 or less, index 0 is
			// used.
			while (k < noOfTexts && !(values[k]>0)) {
				k++;
			}
			if (k >= noOfTexts) { k = 0; }
			boxPlotMetrics[i][0] = values[k];
			boxPlotMetrics[i][4] = values[noOfTexts-1];
			// The quartiles are taken straight from sorted indices without interpolation. Example:
			// 10 texts give Q1 at index 2, the median at index 5 and Q3 at index 7.
			boxPlotMetrics[i][1] = values[noOfTexts/4];
			boxPlotMetrics[i][2] = values[noOfTexts/2];
			boxPlotMetrics[i][3] = values[(noOfTexts*3)/4];
			// maxValue is the largest value of any LAT across all texts. BoxPlot.getXcood scales
			// every row by it, so all rows share one axis.
			if (maxValue < boxPlotMetrics[i][4]) {
				maxValue = boxPlotMetrics[i][4];
			}		
			
		}
	}
    }


	
	public void mouseClicked() {
		if (lockTextPair) {
			lockTextPair = false;
		}
		else {
			lockTextPair = true;
		}
	}

	// Processing 1's blocking file chooser: the chosen file's path, or null when cancelled.
	public String selectInput(String prompt) {
		FileDialog dialog = new FileDialog(frame, prompt, FileDialog.LOAD);
		dialog.setVisible(true);
		if (dialog.getFile() == null) {
			return null;
		}
		return dialog.getDirectory() + dialog.getFile();
	}

	 static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "--bgcolor=#FFFFFF", "LATtice" };
		PApplet.main(appletArgs);
		}
	}
