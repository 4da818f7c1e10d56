/*
 * Holds one call record and converts it to and from dash-separated packet text. A packet is a
 * numeric type code followed by fields, each written as its length, a dash and then its text.
 * buildPacket writes SET, UPDATE or QUERY packets from the fields. parsePacket decodes the packet
 * passed to the constructor and fills the fields through the setters.
 */
import java.util.StringTokenizer;

class TrackerData{
    protected String FName,LName,Company,Phone,Problem,Resolution,Packet;
    protected int ID;
    protected int Type;

    /**
     * Type codes, used as the first token of every packet.
     */
    public final int RESULTS 	= 1;
    public final int SET 	= 2;
    public final int QUERY 	= 3;
    public final int ERROR 	= 4;
    public final int UPDATE 	= 5;
    public final int HEARTBEAT 	= 6;
    public void setFName(String fName)    {FName = new String(fName);}
    public void setLName(String lName)    {LName = new String(lName);} 
    public String getFName() {return FName;}
    public String getLName() {return LName;}    
    public TrackerData(String PacketData ){Packet = new String(PacketData);}
    public TrackerData(){}
    /**
     * Type 6, declared length 22, which matches the length of the text that follows.
     */
    public static String buildHeartBeat(){return(new String("6-22-Am I getting you down?"));}    
    public void setProblem(String problem){Problem = new String(problem);}
    public String getProblem(){return Problem;}
    public void setResolution(String resolution){Resolution = new String(resolution);}
    private int getLength(String Token){return Integer.parseInt(Token);}
    public void setPhone(String phone){Phone = new String(phone);}
    public String getPhone(){return Phone;}
    public void setID(int id){ID = id;}
    public int getID(){return ID;}
    public void setCompany(String company){ Company = new String(company);}
    public String getCompany(){	return Company;}
    public int getType() { return Type;}
    private int getType(String Token){return Integer.parseInt(Token);}	
    /**
     * All six string fields must be set, since length() is called on each. With ID -1 and names
     * Jo, Li, Company X, Phone 5, Problem p and Resolution r, the result is
     * "2-2-Jo-2-Li-1-X-1-5-1-p-1-r". Any type other than SET, UPDATE or QUERY returns an empty
     * string.
     */
    public  String buildPacket(int type) {
        String newPacket;
        int FNameLen,LNameLen,CompanyLen,PhoneLen,ProblemLen,ResolutionLen;
        FNameLen        = FName.length();
        LNameLen        = LName.length();
        CompanyLen      = Company.length();
        PhoneLen        = Phone.length();
        ProblemLen      = Problem.length();
        ResolutionLen   = Resolution.length();
        newPacket = new String();
        String ids = new String(Integer.toString(ID));
        System.out.println("ID="+ids);         
        switch(type) {
            case SET:
            case UPDATE:
                // Whether the caller passed SET or UPDATE, the ID decides the packet: -1 means a
                // new record, anything else an update whose ID precedes the name fields.
                if (ID == -1){     
                    type = SET;  // For Inserts
                newPacket = new String(type + "-" +
                    FNameLen +    "-" +FName +    "-" +
                    LNameLen +    "-" +LName +     "-" +
                    CompanyLen +  "-" +Company +   "-" +
                    PhoneLen +    "-" +Phone +       "-" +
                    ProblemLen +  "-" +Problem +   "-" +
                    ResolutionLen + "-" +Resolution);
                }else{
                  type = UPDATE;      // For Updates
                  newPacket = new String(type + "-" + 
                    ids.length() + "-" + ids + "-"       +
                    FNameLen +    "-" +FName +    "-" +
                    LNameLen +    "-" +LName +     "-" +
                    CompanyLen +  "-" +Company +   "-" +
                    PhoneLen +    "-" +Phone +       "-" +
                    ProblemLen +  "-" +Problem +   "-" +
                    ResolutionLen + "-" +Resolution);                                           
                }
                break;
            case QUERY:
                // With ID 7 this gives "3-1-7".
                newPacket = new String(type + "-" + ids.length() + "-" + ids);
                break;
            default:
                break;
        }
        return newPacket;
    }
        
    /**
     * Returns true after the first SET, UPDATE or QUERY record. It returns false for a null
     * packet, or when tokens run out after only heartbeats or unknown type codes. StringTokenizer
     * merges adjacent dashes, so a zero-length field written as "0--" leaves no empty token, which
     * matches getString taking none for length 0. Short or non-numeric input throws
     * NoSuchElementException or NumberFormatException.
     */
    public   boolean parsePacket(){
        int len;
        if (Packet == null) return false;
	StringTokenizer ParsedPacket = new StringTokenizer(Packet,"-");
	while (ParsedPacket.hasMoreElements())	{
		Type = getType(ParsedPacket.nextToken());
		switch (Type) {
			case HEARTBEAT:	// Ignore the heartbeat
				 // The heartbeat text is consumed and dropped, and the loop continues with the
				 // next type code.
				 len = getLength(ParsedPacket.nextToken());
				 getString(ParsedPacket,len);
				 break; 
			case UPDATE:
			case SET:
				// UPDATE carries the length-prefixed ID first, in the same order buildPacket
				// writes it.
				if (Type == UPDATE) {
					len = getLength(ParsedPacket.nextToken());
					setID(Integer.parseInt(getString(ParsedPacket,len)));
				 }
				 len = getLength(ParsedPacket.nextToken());
				 setFName(getString(ParsedPacket,len));
				 len = getLength(ParsedPacket.nextToken());
				 setLName(getString(ParsedPacket,len));
				 len = getLength(ParsedPacket.nextToken());
				 setCompany(getString(ParsedPacket,len));
				 len = getLength(ParsedPacket.nextToken());
				 setPhone(getString(ParsedPacket,len));
				 len = getLength(ParsedPacket.nextToken());
				 setProblem(getString(ParsedPacket,len));
				 len = getLength(ParsedPacket.nextToken());
				 setResolution(getString(ParsedPacket,len)); 
				 return true;				
			case QUERY:
				 len = getLength(ParsedPacket.nextToken());
				 setID(Integer.parseInt(getString(ParsedPacket,len)));                	
				 return true;
			// An unknown code consumes only its own token before the next one is read as a type.
			default:    break;
		}
	}
        return false;
    } 
    public String getResolution(){return Resolution;}
     /**
      * Appends tokens, rejoined with '-', until Length is reached. With length 6, "Jo" and "Ann"
      * give "Jo-Ann". Length 0 takes no token.
      */
     private String getString(StringTokenizer Token,int Length){
        if (Length == 0) return "";
        String Tmp = new String(Token.nextToken());
        // Tokens are appended until the running length reaches or passes Length, so a single token
        // longer than Length is returned whole.
        while (Tmp.length() < Length){
                Tmp = Tmp + "-" + new String(Token.nextToken());}
                return Tmp;
    }      
}
