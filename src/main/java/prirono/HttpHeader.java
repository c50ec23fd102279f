package prirono;

import java.io.EOFException;
import java.io.IOException;

import prirono.j.util.HashMap;
import prirono.j.util.IMapIterator;

/**
* A HTTP header implemented as a map.
*/
public abstract class HttpHeader {

  /**
   * Reads one line, up to and including the '\n', into the given
   * builder, which is cleared first.
   *
   * @exception HttpParseException If the stream ends before the line
   * does, or the line is longer than 8192 bytes.
   */
  protected static String 
       readLine(prirono.util.ByteInput in, 
                         prirono.util.TextBuilder line)
       throws HttpParseException, IOException	{


    line.clear();

    while (true) {
      int  letter = in.read();
	
      // End of stream is an error whether or not part of the line was read; only the log message
      // differs.
      if (letter < 0)
	if (line.length()==0) {
          Log.log("Stream closed before reading any bytes "
                                               + "of http header",
                                               12,
                                               "HttpHeader");
	  throw new HttpParseException("EOF reached: not a full http line.", 
                                           line);
	} else {
          Log.log("Reading next http line failed after " 
                                               + line.length()
                                               + " bytes: [\n"
                                               + line.toString()
                                               + "]",
                                               138,
                                               "HttpHeader");
	  throw new HttpParseException("EOF reached: not a full http line.", 
                                           line);
	}	/* if */

      // Each byte becomes one char, so the line is read as Latin-1 and keeps its trailing "\r\n".
      line.appendChar((char)letter);

      if (letter
     == 0xa) {
	break;
      } else if (line.length() > 8192) {
	throw new HttpParseException("Http line is longer than allowed (8192 bytes): " +
                                           line.toString());
      }	/* if */
    }	/* while */	
    
    // A full line is ok.
    return line.toString();
  }	/* readLine */



  public abstract String getStartLine();



    protected final HashMap 
      headers   = new HashMap(7);	// value type: String

    protected final HashMap pragmas 
      = new HashMap(7);	// value type: String

    protected prirono.util.ByteData 
      body      = null;


    /**
   * Adds new headers onto existing and parses header options. 
   * Pragma values are parsed as options and Location replaces any
   * old value; other values are appended with a comma.
   * */
  public final void addHeader(HeaderField key, String val) {

    if (HeaderField.PRAGMA.matches(key)) {

      parseOptions(val);

    } else if (HeaderField.LOCATION.matches(key)) {
      
      // Location is not appended like other fields; a repeat replaces the earlier value.
      setLocation(val);

    } else {

      String old;

      old = (String)headers.get(key);

      if (old==null) {
	// Values are trimmed; repeated fields join as "a,b" with no space.
	headers.put(key, val.trim());
      } else {
	headers.put(key, old+","+val.trim());
      }	/* else */
    }	/* else */
    
  }	/* addHeader */




  /**
   * Returns a field from the message header, null if it does not
   * exist.  Returns the complete set of pragma options for the
   * pragma key.
   */
  public final String getHeader(HeaderField key)  {
    if (key.matches(HeaderField.PRAGMA))
      return formatPragmas();

    return (String)headers.get(key);
  }	/* getHeader */



  /**
   * Sets a header, replacing any old value. Pragma values are parsed
   * as options.
   */
  public final void setHeader(HeaderField key, String val) {
    if (val==null) {
      // Checked before trim(); a null value would fail there.
      Assert.verify(false, "prirono.http.HttpHeader.java(HttpHeader.java:354)");
    }	/* if */

    if (HeaderField.PRAGMA.matches(key)) {
      
      parseOptions(val);
      
    } else {

      headers.put(key, val.trim());

    }	/* else */
  }	/* setHeader */


  /**
   * Sets the location string in the headers
   */
  public final void setLocation(String val) {
    headers.put(HeaderField.LOCATION, val.trim());
  }	/* setLocation */

  /**
   * Returns the pragmas joined with ", ".
   */
  public final String formatPragmas() {
    prirono.util.TextBuilder buf = 
      new prirono.util.TextBuilder(pragmas.size()*15);

    prirono.j.util.IMapIterator itor = 
      pragmas.mapIterator();

    String o ,v;

    while (itor.hasNext()) {
      o 	= (String)itor.next();
      v 	= (String)itor.value();

      if (v != null) {
	buf.append(o).append('=').append(v);
      } else {
	buf.append(o);
      }	/* if */
      
      // A separator is added only between entries, so none follows the last.
      if (itor.hasNext()) 
	buf.append(", ");
    }	/* while */

    return buf.toString();
  }	/* formatPragmas */



  public final void addPragmaFlag(String pragma) {
    // A flag is stored with a null value, which formatPragmas() writes without "=".
    pragmas.put(pragma.trim(), null);
  }	/* addPragmaFlag */



  /**
   * Parses a "flag,key=value,key2=value2" string into pragmas.
   */
  public final void parseOptions(String optStr)  {

    int   start;
    int eqp1	= 0;
    int  commaP;
    int quotP1;
    int	quotP2;
    String value;
    String key;
    
    /* A quoted value may contain commas, e.g. filename="a,b.bin";
       the option then ends at the first comma after the closing
       quote.
    */
    for (start = 0; start<optStr.length(); ) {
      
      commaP = optStr.indexOf(',', start);

      if (commaP < 0) 
	commaP = optStr.length();

      eqp1 = optStr.indexOf('=', start);    
     
      // A '=' only after the next comma belongs to a later option, so this one is a flag, e.g.
      // "a,b=1" gives flag "a".
      if (eqp1 < 0 || commaP < eqp1) {
	// Found the next comma without finding
	// a '=' before it.
	
        addPragmaFlag(optStr.substring(start, commaP));

	start = commaP + 1;
	continue;
      }	/* if */


      quotP1 = optStr.indexOf('"', eqp1);

      // A quote counts only if it starts before the comma that would end the option.
      if (quotP1 >= 0 && quotP1 < commaP) {
	quotP2 = optStr.indexOf('"', quotP1+1);

	// With no closing quote the option ends at the first comma, as if unquoted.
	if (quotP2 >= 0) {

	  int nextC = optStr.indexOf(',', quotP2+1);


	  if (nextC >= 0) {
	    commaP = nextC;
	  } else {
	    // Take the full rest
            commaP = optStr.length();
	  }	/* else */
	}	/* if */
      }	/* if */


      // The value keeps its quotes; setPragma() only trims spaces.
      value = optStr.substring(eqp1+1,commaP);
      key = optStr.substring(start,eqp1); 
      
      setPragma(key, value);

      start= commaP+1;
    }	/* for */
  }	/* parseOptions */



  public final void setPragma(String key, String value) {
    if (key==null||value==null) 
      Assert.require(false, 
                                                "SetPragmaOption got " +
                                                "nullpointer arguments.");
    
    pragmas.put(key.trim(), value.trim());
  }	/* setPragma */



  /**
   * Returns the Content-Length line to write, or "" when chunked,
   * when there is neither a header nor a body, or when the header
   * value is negative or unparsable.
   */
  protected final String contentLengthLine() {


    if (isChunked()) {
      return "";
    }
    // Header presence decides first; the body length is used only when the header is absent.
    String str = getHeader(HeaderField.CONTENT_LENGTH);
    if (str==null && body==null) {
      return "";
    } else if (str==null) {
      return "Content-Length: " + body.length() + "\r\n";
    }

    long cl=-1;

    try {
      cl = Long.parseLong(str);
    } catch(NumberFormatException nfe) {
      Log.log("Content-Length could not parse '" + str + "', setting it to -1", 12, "HttpHeader");
      cl = -1;
    }

    // A negative or unparsable value drops the line so no invalid length is written.
    if (cl<0) {
      Log.log("Content-Length is < 0, setting it to nothing.", 15, "HttpHeader");
      return "";
    } else {
      return "Content-Length: " + str + "\r\n";
    }
  }	/* contentLengthLine */



  /** Removes/returns header or pragma. 
   *
   * @return null if the entry is not present. All pragmas are
   * removed if the pragma key is used.
   * @see #formatPragmas
   * */
  public final String removeHeader(HeaderField key) {
    if (key.matches(HeaderField.PRAGMA))
      return takePragmas();

    return (String)headers.remove(key);
  }	/* removeHeader */



  /**
   * Writes this header and its body onto a new buffer.
   */
  public final prirono.util.OutputBuffer 
  toBuffer() {
    prirono.util.OutputBuffer buf;

    // The size is an estimate; writeBody() ensures the same capacity again.
    buf 	= new prirono.util.OutputBuffer(pragmas.size() * 20
                                                + 120
                                                + headers.size() * 30
                                                + getBodyLength());

    writeBody(buf);

    return buf;
  }	/* toBuffer */
  


  /** Get Content length.
   *
   * @return -1 if no content-length has been specified BUT RTSP messages
   * return 0 if no content length is specified.
   */
  public final long getContentLength() {
    long cl=-1;
    String str = getHeader(HeaderField.CONTENT_LENGTH);
    if (str==null) {
      // For RTSP start lines (a response's first word, a request's last) a missing length means an
      // empty body.
      final String startLine = getStartLine();
      if (startLine!=null && (startLine.startsWith("RTSP/")
                              || startLine.substring(startLine.lastIndexOf(' ')+1).startsWith("RTSP/"))) {
	cl = 0;
      } else {
	cl = -1;
      }
    } else {
      try {
	cl = prirono.util.Numbers.parseLong(str);
      } catch(prirono.util.BadNumberException nfe) {
	// Repeated headers join with commas, e.g. "10,10" gives 10 and "0,10" gives 10, but "5,10"
	// gives -1.
	if (str.indexOf(',')>=0) {
	  String[] lens = prirono.util.Strings.split(str, ',', false);
	  if (lens.length>0) {
	    try {
	      cl = prirono.util.Numbers.parseLong(lens[0]);
	      long ll;
	      for (int ix=1; ix<lens.length; ix++) {
		ll = prirono.util.Numbers.parseLong(lens[ix]);
		// Zero values are ignored
		if (cl!=ll && ll!=0) {
		  // A non-zero first value that differs from a later one makes the length ambiguous.
		  if (cl!=0) {
                    Log.log("Content-Length not valid: '" + str + "'. " +
                                                         "Multple different values\n" + this,
                                                         5,
                                                         "HttpHeader");
		    return -1;
		  } else {
		    cl = ll;
		  }	/* if */
		}	/* if */
	      }	/* for */
              Log.log("Content-Length not valid: '" + str + "'. " +
                                                   "Returns the value before ','\n" + this,
                                                   12, "HttpHeader");
	      return cl;
	    } catch(prirono.util.BadNumberException nfe2) {
	      // A bad part of the list falls through to the common log and -1.
	      nfe = nfe2;
	    }	/* try */
	  }	/* if */
	}	/* if */    
        Log.log(nfe, 
                                             "Content-Length not valid: '" 
                                             + str 
                                             + "'. Returns -1.\n" 
                                             + this,
                                             5,
                                             "HttpHeader");
	cl = -1;
      }	/* try */
    }	/* if */
    return cl;
  }	/* getContentLength */



  /** A negative length removes the header.
   */
  public final void setContentLength(long cl) {
    if (cl < 0) removeHeader(HeaderField.CONTENT_LENGTH);
    else setHeader(HeaderField.CONTENT_LENGTH, String.valueOf(cl));
  }	/* setContentLength */


  
  public final String takePragmas() {
    String retVal = formatPragmas();
    pragmas.clear();
    return retVal;
  }	/* takePragmas */



  /**
   * Reads header lines until an empty line. Lines starting with a
   * space or tab are joined with the line before.
   *
   * @param lineNo Number of the first line, for log messages.
   *
   * @exception HttpParseException Could not read a line, or the
   * header has too many lines.
   */
  private void parseHeaderLines(prirono.util.ByteInput input, 
                                prirono.util.TextBuilder line,
                                int						lineNo) throws HttpParseException,	IOException {
    int     colonP;
    String key;
    String val;

    String last;
    String next;

    boolean  error	= false;

    last = readLine(input, line);

    // A line of two chars or fewer, i.e. "\r\n", ends the header.
    while (last.length()>2) {
      while (true) {
	next = readLine(input, line);

	// Reads one line ahead, because a following line that starts with a space or tab continues the
	// current field.
	if (next.charAt(0) != ' ' 
	    && next.charAt(0) != '\t') {
	  colonP   = last.indexOf(':');

	  if (colonP < 0) {
	    error	= true;
	    Log.log("Dropping strange http line " 
                                                   + lineNo
                                                   + ": " 
                                                   + last,
                                                   12,
                                                   "HttpHeader");
	  } else {
	    key 	   = last.substring(0,colonP).trim();
	    val 	   = last.substring(colonP+1).trim();

            addHeader(HeaderField.forName(key), val);
	  }	/* else */

	  // Limits a header to about 128 lines; more raises an exception.
	  if (lineNo++ > 128)
            throw new HttpParseException("Too many lines in the http header.");

	  last = next;
	  break;
	}	/* if */

	// Folded line: join it with the current one
	last = last.trim() + " " + next.trim();
      }	/* while */
    }	/* while */

    if (error) {
      Log.log("An error was seen; the modified " 
                                             + "http header (Note: The " 
                                             + "first line is a default " 
                                             + "value):\n" + this,
                                             12,
                                             "HttpHeader");
    }	/* if */
  }	/* parseHeaderLines */



  protected HttpHeader() {

  }	/* <init> */



  /**
   * Reads trailer header lines; errors are only logged.
   */
  public final void parseTrailers(prirono.util.DataBuffer data) {
    prirono.util.TextBuilder line =
      new prirono.util.TextBuilder(64);

    try {
      parseHeaderLines(data.getInput(), line, 1);
    } catch (HttpParseException | IOException e) {
      Log.log("Error parsing HTTP trailers", 12, "HttpHeader");
    }	/* try */
  }	/* parseTrailers */



  /**
   * Reads the start line, skipping blank lines, and then the header
   * lines.
   *
   * @return The start line.
   */
  protected final String readHeaderBlock(prirono.util.ByteInput input) throws HttpParseException,
                                              EOFException,
                                              IOException {

    prirono.util.TextBuilder line =
      new prirono.util.TextBuilder(64);
    
    String startLine;

    // Line 1 aka starting line:
    do {
      // Blank lines before the start line are skipped.
      startLine = readLine(input, line);
    } while (startLine.trim().length()==0);

    // Line 2-N
    parseHeaderLines(input,line, 2);

    return startLine;
  }	/* readHeaderBlock */



  /**
   * Returns the header and body as bytes.
   */
  public final byte[] toBytes() {
    return toBuffer().toByteArray();
  }	/* toBytes */



  /**
   * Writes the start line.
   */
  protected abstract void writeStartLine(prirono.util.TextOutput buf);



  /**
   * Writes the start line, headers and pragmas.
   */
  public final void writeTo(prirono.util.TextOutput buf) {

    writeStartLine(buf);

    IMapIterator itor;

    itor = headers.mapIterator();

    String o;
    HeaderField       k;
    String v;

    while (itor.hasNext()) {
      k = (HeaderField)itor.next();

      // Content-Length goes through contentLengthLine(), which may write nothing or a computed
      // value.
      if (HeaderField.CONTENT_LENGTH.matches(k)) {
        buf.append(contentLengthLine());
        continue;
      }	/* if */

      v = (String)itor.value();
      
      buf.append(k.name)
	 .append(": ")
	 .append(v)
         .append("\r\n");
    }	/* while */

    // Without the header the length comes from the body.
    if (getHeader(HeaderField.CONTENT_LENGTH)==null)
      buf.append(contentLengthLine());

    itor = pragmas.mapIterator();

    while (itor.hasNext()) {

      o 	= (String)itor.next();
      v 	= (String)itor.value();

      if (v != null) {
	buf.append("Pragma: ").append(o).append('=').append(v).append("\r\n");
      } else {
	buf.append("Pragma: ").append(o).append("\r\n");
      }	/* else */

    }	/* while */

    buf.append("\r\n");
  }	/* writeTo */



  public final int getBodyLength() {
    return (body==null? 
            0: 
            body.length());
  }	/* getBodyLength */



  /**
   * Writes the header and the body, chunked if the header says so.
   */
  public final void writeBody(prirono.util.OutputBuffer buf) {
    buf.ensureCapacity(pragmas.size()    * 20 
                                             + 
                                             120 
                                             + 
                                             headers.size() * 30
                                             +
                                             getBodyLength()
                                             );

    prirono.util.TextOutput sink 
      = new prirono.util.BufferTextOutput(buf);

    writeTo(sink);

    if (isChunked()) {
      // The whole body, unless it is empty, is sent as one chunk with a hex size, followed by the
      // last chunk "0" and an empty line.
      if (getBodyLength()>0) {
        buf.write(Integer.toHexString(body.length()));
        buf.writeCrlf();
        buf.write(body);
        buf.writeCrlf();
      }	/* if */
      buf.write("0");
      buf.writeCrlf();
      buf.writeCrlf();
    } else if (getBodyLength()>0)
      buf.write(body);
  }	/* writeBody */



  /**
   * Dump everything but the data from this object and dump it on a
   * new string.
   */
  @Override
  public final String toString() {
    prirono.util.TextBuilder sink =
      new prirono.util.TextBuilder(pragmas.size() * 20 + 120 + headers.size() * 30);

    writeTo(sink);

    if (getBodyLength()>0)
      sink.append("+ Data: "
                               + getBodyLength()
                               + " bytes.");

    return sink.toString();
  }	/* toString */



  public final boolean isChunked() {
    String te = getHeader(HeaderField.TRANSFER_ENCODING);
    // Only an exact value "chunked" counts; a list like "gzip, chunked" does not.
    return te!=null && te.equalsIgnoreCase("chunked");
  }	/* isChunked */



  /** Get the first Content-Type header, can be null
   */
  public final String getContentType() {
    return getHeader(HeaderField.CONTENT_TYPE);
  }	/* getContentType */

}	/* HttpHeader */
