// Stand-in for the Windows service host: it starts the server as the service does, then hands
// each event code read from standard input (one number a line) to TQServer.handleSCMEvent, and
// stops reading after code 1 (service stopped) or at the end of input.
// Run: java -cp target/classes stubs/ServiceHost.java [port]

import com.fendenor.tmq.TQServer;
import com.fendenor.tmq.event.SCMEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ServiceHost
	{
	public static void main(String[] args) throws Exception
		{
		TQServer.main(args);
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String sLine;
		while ((sLine = reader.readLine()) != null)
			{
			int nCode = Integer.parseInt(sLine.trim());
			TQServer.handleSCMEvent(new SCMEvent(nCode));
			if (nCode == SCMEvent.JS_SERVICE_STOPPED)
				{
				break;
				}
			}
		}
	}
