/*
 * Saves a workbench's blocks and connections to an XML file and rebuilds a workbench from such
 * XML. save numbers blocks in getBlocks order and writes each with its pixel position, grid
 * position, simple class name and serialized parameters. It then writes one edge per
 * output-to-input connection, using those numbers. load parses a file or stream with DTDs refused
 * where the parser allows it, recreates blocks in element order, restores their parameters, posts
 * their positions to the UI thread and finally connects pins by index.
 */
package de.symelio.txtlt.ui.main;

import android.content.Context;
import android.util.Log;

import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockBase;
import de.symelio.txtlt.ui.blocks.UIPin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkbenchFactory {

	public static void save(Workbench wb,File fil) throws Exception{
		DocumentBuilderFactory dbifac=DocumentBuilderFactory.newInstance();
		DocumentBuilder dbi=dbifac.newDocumentBuilder();
		Document doc = dbi.newDocument();
		Element rt= doc.createElement("root");
		doc.appendChild(rt);
		Element blocks= doc.createElement("blocks");
		rt.appendChild(blocks);
		Element edges=doc.createElement("edges");
		rt.appendChild(edges);
		
		// Ids run from 0 in getBlocks order, and blockToId must hold every block before the edge
		// pass looks ids up, so all blocks are written first.
		int blockCnt=0;
		HashMap<UIBlock,Integer> blockToId=new HashMap<UIBlock, Integer>();
		
		for(UIBlock b:wb.getBlocks()){
			Element blck=doc.createElement("block");
			blocks.appendChild(blck);
			
			UIBlockBase bb=(UIBlockBase) b;
			int piX=bb.getPosition().x;
			int piY=bb.getPosition().y;
			// Grid coordinates divide by 8 dp in pixels and truncate; with 8 dp = 16 px, x 250
			// gives gx 15, and load prefers gx, so the block comes back at 240.
			int diX=piX/UIHelper.dp2px(8);
			int diY=piY/UIHelper.dp2px(8);
			
			blck.setAttribute("id", ""+blockCnt);
			blck.setAttribute("x", ""+piX);
			blck.setAttribute("y", ""+piY);
			blck.setAttribute("gx", ""+diX);
			blck.setAttribute("gy", ""+diY);
			
			// Only the simple name is stored; load puts the ui.blocks package in front of any name
			// not starting with "de.".
			blck.setAttribute("class", "" + b.getClass().getSimpleName());
			blockToId.put(b,blockCnt);
			
			int cntParam=0;
			for(Parameter p:b.getParameters()){
				Element param=doc.createElement("parameter");
				blck.appendChild(param);
				// Parameter ids are positions in getParameters(), and load indexes the same array
				// with them, so that order must stay the same between saving and loading.
				param.setAttribute("id",""+cntParam);
				param.setAttribute("value",p.getValueSer());
				++cntParam;
			}
			
			++blockCnt;
		}
		
		for(UIBlock b:wb.getBlocks()){
			for(UIPin p:b.getPins()){
				for(UIPin cto:p.getConnectedTo()){
					UIBlock cblock= cto.getBlock();
					// Only pairs from an OUTPUT pin to an INPUT pin are written, so a connection
					// reached from its input end is skipped and not written twice.
					if (p.getType() != PinType.OUTPUT) {
						continue;
					}
					if (cto.getType() != PinType.INPUT) {
						continue;
					}
					int fromBlock=blockToId.get(b);
					// load uses these numbers as indexes into getPins(), so a pin's getNr must
					// match its array position for a connection to reload.
					int fromPin=p.getNr();
					int toBlock=blockToId.get(cblock);
					int toPin=cto.getNr();
					
					Element edge=doc.createElement("edge");
					edges.appendChild(edge);
					
					edge.setAttribute("fromBlock",""+fromBlock);
					edge.setAttribute("fromPin",""+fromPin);
					edge.setAttribute("toBlock",""+toBlock);
					edge.setAttribute("toPin",""+toPin);
				}
			}
		}
		
		
		Transformer t = TransformerFactory.newInstance().newTransformer();

		DOMSource source = new DOMSource(doc);
		
		FileOutputStream fos=new FileOutputStream(fil);
		StreamResult out = new StreamResult(fos);
		
        // The stream is closed even if the transform fails, and the exception still reaches the
        // caller.
        try {
            t.transform(source, out);
        } finally {
            fos.close();
        }
        Log.e("saved",fil.getAbsolutePath());
	}
	
	public static void load(Workbench wb,InputStream fil) throws Exception{
		DocumentBuilderFactory dbifac=DocumentBuilderFactory.newInstance();
		// refuse DTDs where the parser supports it
		try {
			dbifac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		DocumentBuilder dbi=dbifac.newDocumentBuilder();
		Document d=dbi.parse(fil);
		load(wb,d);
	}
	
	public static void load(Workbench wb,File fil) throws Exception{
		DocumentBuilderFactory dbifac=DocumentBuilderFactory.newInstance();
		// refuse DTDs where the parser supports it
		try {
			dbifac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		DocumentBuilder dbi=dbifac.newDocumentBuilder();
		Document d=dbi.parse(fil);
		load(wb,d);
	}
	
	
	private static void load(final Workbench wb,Document d) throws Exception{
		// Only the first root, blocks and edges elements are read.
		NodeList rtl=d.getElementsByTagName("root");
		Element rt=(Element)rtl.item(0);
		Element blocks=(Element)rt.getElementsByTagName("blocks").item(0);
		Element edges=(Element)rt.getElementsByTagName("edges").item(0);
		
		NodeList blockl=blocks.getElementsByTagName("block");
		NodeList edgel=edges.getElementsByTagName("edge");
		
		
		HashMap<Integer,UIBlock> idToBlock=new HashMap<Integer, UIBlock>();
		
		// Block ids come from element order, not from the id attribute, which matches how save
		// numbers blocks.
		int blockCnt=0;
		for(int x=0;x<blockl.getLength();++x){
			Element b=(Element)blockl.item(x);
			String cls=b.getAttribute("class");
			if (!cls.startsWith("de.")) {
				cls = "de.symelio.txtlt.ui.blocks." + cls;
			}
			
			// x and y are read first; non-empty gx and gy override them, times 8 dp in pixels, so
			// gx 15 at 16 px gives 240.
			float px=Float.parseFloat(b.getAttribute("x"));
			float py=Float.parseFloat(b.getAttribute("y"));
			if(b.getAttribute("gx")!=null&&!b.getAttribute("gx").isEmpty()){
				px=Float.parseFloat(b.getAttribute("gx"))*UIHelper.dp2px(8);
				py=Float.parseFloat(b.getAttribute("gy"))*UIHelper.dp2px(8);
			}

			// The class is loaded without static initialization; asSubclass throws if it is not a
			// UIBlock, and getConstructor needs a public Context constructor.
			final Class<? extends UIBlock> blockClass = Class.forName(cls, false, WorkbenchFactory.class.getClassLoader()).asSubclass(UIBlock.class);
			final UIBlock blck= blockClass.getConstructor(Context.class).newInstance(wb.getContext());
			wb.addBlock(blck);
			
			idToBlock.put(blockCnt,blck);
			++blockCnt;

			NodeList paramsl=b.getElementsByTagName("parameter");
			for(int y=0;y<paramsl.getLength();++y){
				Element ele=(Element) paramsl.item(y);
				int id=Integer.parseInt(ele.getAttribute("id"));
				String value=ele.getAttribute("value");
				// An id outside the parameter array throws, ending the load with earlier blocks
				// already added to the workbench.
				Parameter par=blck.getParameters()[id];
				par.setValueSer(value);
			}
			
			final float fx = px;
			final float fy = py;
			// The position is applied later on the UI thread; fx and fy copy px and py, which are
			// reassigned and so cannot be captured.
			wb.post(new Runnable() {
				@Override
				public final void run() {
					blck.setPosition(fx, fy);
				}
			});
		}
		
		// Edges are connected only after every block exists, since an edge may refer to a later
		// block.
		for(int x=0;x<edgel.getLength();++x){
			Element e=(Element)edgel.item(x);
			int fb=Integer.parseInt(e.getAttribute("fromBlock"));
			int fp=Integer.parseInt(e.getAttribute("fromPin"));
			int tb=Integer.parseInt(e.getAttribute("toBlock"));
			int tp=Integer.parseInt(e.getAttribute("toPin"));
			
			UIBlock bfb=idToBlock.get(fb);
			UIBlock btb=idToBlock.get(tb);
			
			wb.connect(bfb.getPins()[fp],btb.getPins()[tp]);
			
		}
	}
	
}
