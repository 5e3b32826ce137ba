/*
 * Draws one frame at a time from a horizontal strip of equal-size frames and moves itself as its
 * animation steps forward or back. A frame sequence with per-frame X and Y offsets is set first,
 * then nextFrame and prevFrame walk it and shift the position by those offsets. Tile probes read
 * cell indexes from a TiledLayer to test blocking, standing, falling and climbing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class PrinceSprite {

	private Image image;
	private int positionX;
	private int positionY;
	private int frameWidth;
	private int frameHeight;
	private int numFrames;
	private int currentFrame;
	private boolean visible;
	private int transform;
	/**
	 * Maps a sequence position to a column in the strip; 32 slots, identity until setFrameSequence
	 * overwrites the first entries.
	 */
	private int[] FrameSeq =  {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
							   14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,
							   29,30,31};
	/**
	 * Per-frame X offsets applied by nextFrame and prevFrame; same indexing as FrameSeq.
	 */
	public int[] vectorX={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
			0,0,0,0,0,0,0,0,0,0};
	public  int[] vectorY={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
			0,0,0,0,0,0,0,0,0,0};
			

	/**
	 * Transform values match the Sprite transform constants, so they pass straight to drawRegion.
	 */
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_ROT90 = 5;
	private static final int BASELINE = 64;
	private static final int BOTTOM = 32;
	private static final int DOTTED = 1;
	private static final int HCENTER = 1;
	
	private static final int LEFT = 4;
	private static final int RIGHT = 8;
	private static final int SOLID = 0;
	private static final int TOP = 16;
	private static final int VCENTER = 2;

	public int getX() {
		return this.positionX;
	}

	public void setX(int x) {
		this.positionX = x;
	}

	public int getY() {
		return this.positionY;
	}

	public void setY(int y) {
		this.positionY = y;
	}

	public void setPosition(int pX, int pY) {
		this.positionX = pX;
		this.positionY = pY;
	}
	
	public boolean isVisible() {
		return this.visible;
	}

	public void paint(Graphics g) {
		// The source X is the frame's column times its width: with width 20 and FrameSeq entry 3,
		// the region starts at x = 60.
		g.drawRegion(image,
					frameWidth * FrameSeq[currentFrame],
					0, frameWidth, frameHeight,
					transform, positionX,
					positionY, Graphics.TOP |Graphics.LEFT);
	}

	public void setVisible(boolean v) {
		this.visible = v;
	}

	public void move(int deltaX, int deltaY) {
		positionX += deltaX;
		positionY += deltaY;
	}

	public int getHeight() {
			return this.frameHeight;
		
	}

	public int getWidth() {
		
			return this.frameWidth;
		
	}

	public void setTransform(int t) {
		this.transform = t;
	}

	public int getTransform() {
		return this.transform;
	}

	/**
	 * fs may hold at most 32 entries, or the copy loop overruns FrameSeq. vx and vy are kept by
	 * reference and must cover every index up to fs.length - 1.
	 */
	public void setFrameSequence(int[] fs,int[] vx,int[] vy) {
		
			this.numFrames = fs.length;
		this.vectorX= vx;
		this.vectorY = vy;
		for (int i = 0; i < this.numFrames; i++) {
			this.FrameSeq[i] = fs[i];
		}
		currentFrame = 0;
	}
	public void nextFrame() {
		if (this.currentFrame < (this.numFrames - 1)) {
			// The factor flips X for mirroring: TRANS_NONE gives 1 and TRANS_MIRROR gives -1,
			// while other transforms scale the offset, for example TRANS_ROT180 gives -2.
			positionX += (1 - getTransform()) * vectorX[currentFrame];
			positionY += vectorY[currentFrame];
			currentFrame++;
		} else {
			// Wrapping from the last frame back to 0 applies no offset.
			currentFrame = 0;
		}
	}
	public void prevFrame() {
		if (this.currentFrame > 0) {

			// Subtracts the offset stored for the frame being left before stepping back.
			positionX -= (1 - getTransform()) * vectorX[currentFrame];
			positionY -= vectorY[currentFrame];
			currentFrame--;

		} else {

			currentFrame = numFrames - 1;

		}
	}
		
	public int getFrame() {
		 return currentFrame;
	}
	public void setFrame(int frameNum) {
		 this.currentFrame = frameNum;
	}
	
	
	
	public boolean collidesWith(TiledLayer tl, int deltaX, int deltaY) {
		// Negating the layer origin turns screen coordinates into layer coordinates, for example
		// getX() of -8 adds 8.
		int TLX = -tl.getX();
		int TLY = -tl.getY()+ 17;
		int cellX1 = (positionX + TLX + deltaX) / tl.getCellWidth();
		// Probes the cell at the frame's right edge. With cell width 16, x 48 and width 20, the
		// probes land in columns 3 and 4.
		int cellX2 = (positionX + TLX + deltaX+ frameWidth)/ tl.getCellWidth();
		int cellY1 = (positionY + TLY + deltaY) / tl.getCellHeight();
		
		int cell1 = tl.getCell( cellX1, cellY1); 
		int cell2 = tl.getCell( cellX2, cellY1);   
		
		   //collidable cell
		return ((cell1 == 1) | (cell1 == 2) |(cell1 == 7) 
				|(cell1 == 16) | (cell2 == 1) |(cell2 == 2)|(cell2 == 7)|(cell2 == 16));
		}
	
	public boolean UDcollidesWith(TiledLayer tl, int deltaX, int deltaY){
		int cellX1 = (positionX + deltaX) / tl.getCellWidth();
	      int cellX2 = (positionX + deltaX +frameWidth)
	                      / tl.getCellWidth();
	      int cellY1 = (positionY + deltaY)/ tl.getCellHeight();
	      tl.getCell(cellX1, cellY1);
	      int cell2 = tl.getCell(cellX2, cellY1);
	
	if((cell2 == 9)|(cell2 ==12)|(cell2 ==11)|(cell2 ==0)){
	return false;
	}
		return true;
	}

	public boolean Last(){
		if(currentFrame == (numFrames - 1)){
		return true;
		}
		return false;
		}
	
	public boolean Fall(TiledLayer tl){
		
		int TLX = -tl.getX();
		int TLY = -tl.getY()+ 25;
		// Probes the single cell under the horizontal centre of the frame.
		int cX = (positionX + TLX+ (frameWidth/2))/ tl.getCellWidth();
		int cY = (positionY + TLY )/ tl.getCellHeight();
		
		int cell = tl.getCell(cX, cY);
		   //cells that can be stood on
		return !((cell == 3) | (cell == 4) |(cell == 5) 
				|(cell == 6) | (cell == 7) |(cell == 8)
				|(cell == 13) |(cell == 14) | (cell == 15));
		
	}
	
	public boolean canClimb(TiledLayer tl,int CX,int CY,int deltaX, int deltaY){
		
		// (CX, CY) is a probe offset from the sprite position. True for tiles 9 and 6.
		int DX=positionX+CX-tl.getX();
		int DY=positionY+CY-tl.getY();
		int cX1 = (DX+deltaX) / tl.getCellWidth();
		int cY1 = (DY+deltaY)/ tl.getCellHeight();
		int cell = tl.getCell(cX1, cY1);
		if((cell == 9)|(cell ==6))
		{return true;}
		return false;
	}	
	
	
	public PrinceSprite(Image image, int frameWidth, int frameHeight)
			throws Exception {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// The frame count comes from the strip width: 320 / 20 gives 16 frames. currentFrame and
		// transform start at 0, and visible starts false.
		numFrames = image.getWidth() / frameWidth;
		

	}
	

}
