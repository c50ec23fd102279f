/*
 * Builds the readable status of a pulling, pushing or forwarding session and reports it to a
 * listener. The static report method picks the text from the session's lifecycle: not started,
 * closed (described from its problem), opening, or live, where the session reports itself. Each
 * status keeps a main text, a detail text and a state name. It also mirrors entries into a table
 * of named parts, whose lowest code can downgrade an ok state.
 */
package prirono.osa2;

import prirono.client.ClientStatus;
import prirono.client.problem.Problem;
import prirono.client.problem.ProblemItem;
import prirono.client.problem.Problems;
import prirono.j.util.HashMap;
import prirono.j.util.MMapIterator;
import prirono.util.DurationFormat;
import prirono.util.MessageBuilder;
import prirono.util.TextUtil;
import prirono.util.TimeFormat;
import prirono.util.xml.XmlNodeView;

public final class SessionStatus {

  /**
   * Checks run in order. A missing or uncreated session falls back to the restart session, which
   * can only be reported as closed. Then come closed and still-opening sessions, and only an open
   * session reports itself. A restart session's problem, unless harmless, becomes the previous
   * status that the opening text mentions.
   */
  public static void report(boolean throwException,SessionHandle session,SessionHandle restartSession,byte kind,
                 prirono.RetrySchedule retries,StatusListener listener) {
    if (session==null || !session.isCreated()) {
      if (restartSession==null) {
        final SessionStatus status=new SessionStatus("",kind);
        status.setCore("Not started. ",0,"Session is not created (yet). ",true);
        listener.onStatus(status);
        return;
      }
      reportClosed(restartSession,retries,kind,listener);
      return;
    }
    if (session.isClosed()) {reportClosed(session,retries,kind,listener);return;}
    if (!session.isOpen()) {listener.onStatus(starting(
        problemStatus(restartSession,kind),
                session.name(),
                "Session is opening"
                ,kind));
      return;
    }
    session.reportStatus(throwException,problemStatus(restartSession,kind),listener);
  }

  public static boolean reportClosed(final SessionHandle session,
                                                         prirono.RetrySchedule retries,byte kind,
                                                         StatusListener listener)
  {
    SessionStatus status;
    final Problem problem=Problem.ofSession(session,false);
    boolean done=true;
    {status=new SessionStatus(session.name(),kind);
     String more="";
     // A null schedule or a negative delay adds no retry note; seconds are truncated, so 2500 ms
     // reads as 2 seconds.
     final long ms= retries==null ? -1 : retries.millisToRetry();
          if (ms>=0) more="(Re-trying in "+ms/1000+" seconds.) ";
     if (problem==null) {
       status.setCore("No description available. "+more,0,
                "Session is closed without a problem. ",
                true);
       
     }
     else {
       // Text sources in order of preference: the attached XML description, the first value of a
       // description item, then the generic text from describe.
       final XmlNodeView attached=problem.getAttached();
       if (attached!=null) 
         AttachedDescription.apply(session, attached,status,null);
       else
           if (problem.hasItem("description")) {
             String description=problem.findItem("description").value(0,"No description available. ");
             status.setCore(description+more,0,
                     "Session shut down with: "+problem.toString(),true);     
           }
           else status.setCore(describe(problem,session.streamKey)+more
                ,0,"Session is shut down without description in problem: "+problem.toString(),true);
     }
    }
    listener.onStatus(status);
    return done;
  }
  /**
   * Always records the text under the Core entry of the table; only when set is true does it also
   * replace the main text, detail and state.
   */
  public void setCore(String text,int code,String detail,
                final boolean set)
  {clientStatus.set("Core",text,code,detail);
   if (set) {mainText=text;extraText=detail;state=stateName(code);
   }
  }
 
  protected static SessionStatus starting(SessionStatus previousSessionStatus,String sessionName,
                                 String description,byte kind)
  {final SessionStatus status;
  status=new SessionStatus(sessionName,kind);
  // A previous status contributes its core text as a prefix, giving for example "Error 5.
  // Restarting. ".
  if (previousSessionStatus==null)
    status.setCore("Starting up. ",2,description,true);
  else 
    status.setCore(previousSessionStatus.describeCore()+"Restarting. ",2,"Session is opening",true);
  return status;
  }

  private String kindName() {
    // Kind codes: 0 pulling, 1 pushing, 2 forwarding; any other value is labelled Session.
    return kind==0 ? "Pulling" : kind==1 ? "Pushing" : kind==2 ? "Forwarding" : "Session";
  }
  
  public String describeSession()
  {String result=mainText!=null && mainText.length()>0 ? mainText : "";   
   // Per-part details are appended only while the state is ok; an error or initializing state
   // shows the main text alone.
   if (!state.equals("ok"))
     return result;
   final ClientStatus statuses[]=clientStatus.statuses(4);
   for (int i=0;i<statuses.length;i++)
     result+=" | "+statuses[i].name+" "+statuses[i].codeText()+": "+statuses[i].text;   
   return result;
   }
  
  public String describeCore()
  {if (clientStatus==null) return "";
   final ClientStatus core=clientStatus.get("Core");
   if (core==null) return "";
   return core.text;
  }
  
  /**
   * Describes the current time and the live time line.
   */
  public static String describeTimeLine(TimeInfoLive live)
  {return "Time now: "+TimeFormat.format(live.wallClock)+
          ". Time line: MaxLive -> "+DurationFormat.format(live.currentdownloaded-live.maxLive)+
          " <- Downloading -> "+DurationFormat.format(live.wallClock-live.currentdownloaded)+
          " <- Now";
  }
  
  private final byte kind;
  public void putInfo(String name, String text)
  {clientStatus.putInfo(name,text);
  }
  
  private final String sessionName;
  private String state;
  private final prirono.client.StatusTable clientStatus;
  private String mainText=null,extraText=null;
  public SessionStatus(String sessionName, byte kind) {
    this.sessionName=sessionName;state="unknown";clientStatus=new prirono.client.StatusTable();
    this.kind=kind;
  }

  /**
   * Returns null when there is no session, no problem or only a harmless one, so callers read null
   * as no earlier failure.
   */
  private static SessionStatus problemStatus(SessionHandle session,
      byte kind) {
    final Problem problem;
 if (session==null
     ||
     (problem=Problem.ofSession(session,false))==null
     ||
     Problems.isHarmless(problem)) 
   return null;

   
 SessionStatus status=new SessionStatus(session.name(),kind);
 status.setCore(describe(problem,session.streamKey),0,null,true);
 return status;
 
}

  /**
   * Items are tested in fixed precedence: changes, notfound, the link/parseerr/pushoptions triple,
   * then ingestoptions. A problem matching none yields "Error" followed by its number, and a null
   * problem gives null.
   */
  public static String describe(Problem problem,String streamKey) {

    String 
      result=null;
      if (problem==null)
        result=null;
      else
      
      if (problem.hasItem("changes"))
         result="Applying changes (Error "+problem.errno+")";
      else  
       if (problem.hasItem("notfound"))
         result=streamKey==null ? "Stream not found in Prirono system. ":
                                  "Stream "+streamKey+" not found in Prirono system.";
       else
        if (problem.hasItem("link")&&problem.hasItem("parseerr")&&problem.hasItem("pushoptions") )
          result=problem.getDebug()==null ? "Ingest option error. " : problem.getDebug();
       else 
          if (problem.hasItem("ingestoptions")){
            final MessageBuilder sb = new MessageBuilder();
            boolean described=false;
            if (problem.hasItem("onurl")) {
              described=true;
              sb.append("Ingest options are not allowed on the source URL");
              ProblemItem item=problem.findItem("onurl");
              if (item!=null) {
               sb.append(": ");sb.append(TextUtil.joinArray(item.values));
              }
              sb.append(". ");
            }
            
            // onurl and unknown can both apply, so their sentences are concatenated; the generic
            // text is used only when neither was present.
            if (problem.hasItem("unknown")) {
              described=true;
              sb.append("Unknown ingest options");
              ProblemItem item=problem.findItem("unknown");
              if (item!=null) {
               sb.append(": ");sb.append(TextUtil.joinArray(item.values));
              }
              sb.append(". ");
            }
            
            if (!described) sb.append("Ingest option error");
            result=sb.toString();
          }
          else {
                    
          result="Error "+problem.errno+". ";
         }
      return result;
  }

  public void putAll(HashMap info) {
    if (info!=null) {
      for (final MMapIterator i=info.iterator();i.hasNext();) {
        putInfo((String)i.next(),(String)i.value());
      }
    }
  }

  /**
   * Codes 0 and 1 map to error, 2 to initializing, 3 and 4 to ok, and anything else to unknown.
   */
  private static String stateName(int code) {
    switch (code) {
    case 0: return  "error";
    case 1: return  "error";
    case 2: return  "initializing";
    case 3: return  "ok";
    case 4: return  "ok";
    case Integer.MAX_VALUE: return  "unknown";
    }
    return "unknown";
  }



  /**
   * An ok state is downgraded by the table's lowest code: a part at code 2 makes the whole state
   * initializing, and one at 0 makes it error.
   */
  public String currentState() {
    String result=state;    
    if (result.equals("ok")) 
    {final int lowest=clientStatus.lowestCode();
     if (lowest<4) result=stateName(lowest);
    }
    return result; 
  }

  /**
   * Unlike setCore, this always changes the state and texts; set only controls whether the entry
   * named after the kind is also written to the table.
   */
  public SessionStatus set(int code,String text,String extraText,
                final boolean set)
  {state=stateName(code);mainText=text;this.extraText=extraText;
   if (set){clientStatus.set(kindName(),text,code,extraText);}
   return this;
  }

  public SessionStatus merge(prirono.client.StatusTable table) {
    clientStatus.merge(table); return this;
  }

}
